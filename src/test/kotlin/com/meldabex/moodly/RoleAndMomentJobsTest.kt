/*
 * Runs the role, role-code, sharing and moments journeys through MainActivity against one
 * MoodlyStubServer for the class, with each test signing in its own phone number. The helpers wait
 * on semantics matchers while stepping the main looper, click the first match, type into editable
 * nodes after clearing them, and press back through the dispatcher. api calls the server's HTTP
 * routes with a bearer token, as another client, to set up friends' roles and read results. Tests
 * check both the screen and the server's characters, chats and moments, reading shared maps under
 * the server's lock. State changed on the server, such as a role's lore, stays for the class's
 * later tests.
 */
package com.meldabex.moodly

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldabex.moodly.stubserver.MoodlyStubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** J8–J12 from MainActivity through the UI against the stand-in server: roles, role detail, custom roles, sharing, moments. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class RoleAndMomentJobsTest {
    companion object {
        private lateinit var server: MoodlyStubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = MoodlyStubServer().start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The substring form of the matcher-based wait below.
     */
    private fun waitFor(text: String) = waitFor(hasText(text, substring = true))
    /** Waits for [matcher], moving the app's clock on; on a timeout the screen's tree is printed. */
    private fun waitFor(matcher: SemanticsMatcher) = try {
        rule.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }
    } catch (e: Throwable) {
        println("Screen at the timeout: " + rule.onAllNodes(isRoot()).printToString(maxDepth = 99)); throw e
    }
    /**
     * Waits for the matcher, then clicks its first match; a failed scroll is ignored for nodes
     * outside scrolling containers.
     */
    private fun click(matcher: SemanticsMatcher) {
        waitFor(matcher)
        val node = rule.onAllNodes(matcher).onFirst()
        runCatching { node.performScrollTo() }
        node.performSemanticsAction(SemanticsActions.OnClick)
    }
    /**
     * Needs the whole text and a click action, so text that only contains the label, or that
     * cannot be clicked, does not match.
     */
    private fun click(text: String) = click(hasText(text) and hasClickAction())
    /**
     * Picks the clickable text inside the row whose text contains row, for example one role card's
     * 分享 when every card has one.
     */
    private fun clickIn(text: String, row: String) = click(hasText(text) and hasClickAction() and hasAnyAncestor(hasText(row, substring = true)))
    /**
     * Only editable nodes match; clearing first makes the input replace the old text rather than
     * add to it.
     */
    private fun type(matcher: SemanticsMatcher, text: String) {
        waitFor(matcher and hasSetTextAction())
        rule.onAllNodes(matcher and hasSetTextAction()).onFirst().run { performTextClearance(); performTextInput(text) }
    }
    /**
     * Back is dispatched on the UI thread, where the dispatcher is called.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** The stand-in's API as another client would call it, with [token]. */
    private fun api(token: String, method: String, path: String, json: String? = null): JsonObject {
        // A null json sends no body, which suits GET; OkHttp rejects a POST without a body, so
        // POST calls always pass json. The reply must be a JSON object or parsing throws.
        val body = json?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("${server.baseUrl}/$path").header("Authorization", "Bearer $token").method(method, body).build()
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** J10, J11, J8: a custom role made in both steps opens its chat; edited, it lands in the role list, where all
     *  roles show it, a wrong code is refused and a friend's code adds the friend's role; the user's own tab shares
     *  it (the card shows its code) and deletes it. */
    @Test
    fun customRoleCreatedEditedSharedAndDeletedAndARoleCodeRedeemed() {
        val phone = "13800138010"
        // The friend signs in and creates a role over HTTP only, so its share code exists before
        // this user opens the app.
        val friendToken = server.signIn("13800138011").first
        val friendRole = api(friendToken, "POST", "chat/v1/characters/custom", """{"gender":"female","name":"白洛","description":"会弹钢琴的邻居"}""")
        val friendCode = api(friendToken, "POST", "chat/v1/character/${friendRole["character_uid"].asString}/share-card", "{}")["redemption_code"].asString
        rule.signInFromStart(server, phone)
        val uid = server.account(phone)!!.uid
        // Rows below the fold of the role list are scrolled to.
        fun scrollTo(text: String) = rule.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }

        // J10 create: the profile step, then the voice step; the new role's chat opens after the membership offer.
        click("角色")
        click("创建角色")
        // The field's dialog never lets the test clock idle while it is open: step the clock by hand there
        // (and open it before a field of the page holds the focus).
        rule.onNode(hasText("人物设定 *") and hasClickAction()).performScrollTo()
        // With auto-advance off, each of the 40 frames moves the clock one frame (about 16 ms, so
        // about 640 ms in all), and the looper is drained after each frame.
        rule.mainClock.autoAdvance = false
        rule.onNode(hasText("人物设定 *") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        repeat(40) { rule.mainClock.advanceTimeByFrame(); ShadowLooper.idleMainLooper() }
        rule.onAllNodes(hasSetTextAction() and hasText("描述角色的性格", substring = true)).onFirst().performTextInput("爱笑的调酒师，记得每位客人的故事。")
        rule.onAllNodes(hasText("完成") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // The clock is moved 500 ms by hand before auto-advance resumes, so the dialog's close
        // plays out while the test still steps the clock.
        rule.mainClock.advanceTimeBy(500)
        rule.mainClock.autoAdvance = true
        type(hasText("角色名称"), "阿澈")
        click("下一步：选择音色")
        waitFor("选择音色")
        click("创建角色")
        // After creating, the membership offer shows first; closing it opens the new role's chat.
        waitFor("立即开通")
        click("返回")
        waitFor("说点什么…")
        // single fails unless exactly one role on the server has this name; the same map is read
        // again by the edit check.
        val role = synchronized(server) { server.characters.values.single { it["name"] == "阿澈" } }
        val roleId = role["character_uid"] as String
        // The creator must be the signed-in user.
        assertEquals(uid, role["creator_id"])
        // Opening the chat left a chat record on the server for this user and this role.
        assertTrue(synchronized(server) { server.chats.values.any { it.uid == uid && it.characterUid == roleId } })

        // J10 edit: from the role's detail; saving lands in the role list.
        back()
        click("角色")
        scrollTo("阿澈")
        click(hasText("阿澈", substring = true) and hasClickAction())
        click("编辑角色")
        waitFor("爱笑的调酒师")
        type(hasText("角色名称"), "阿澈二号")
        click("下一步：选择音色")
        click("保存修改")
        waitFor("输入角色码")
        // Waits until the role map taken above reads the edited name.
        rule.waitForServer(server) { role["name"] == "阿澈二号" }

        // J8, on the home 角色 tab (back past the role's detail): all roles; a wrong code is refused, a friend's code
        // adds the friend's role and opens its chat.
        back(); back()
        waitFor("朋友圈")
        click("角色")
        scrollTo("阿澈二号")
        scrollTo("陆廷")
        // A code the server does not know must give the 兑换码无效 toast and create no chat.
        type(hasText("输入角色码"), "NOPE42")
        click("兑换")
        // The toast is polled with the looper advanced, because it appears only after the server
        // replies.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); ShadowToast.getTextOfLatestToast() == "兑换码无效" }
        assertFalse(synchronized(server) { server.chats.values.any { it.uid == uid && it.characterUid == friendRole["character_uid"].asString } })
        // The friend's code is entered in lower case, so redemption must not depend on letter
        // case.
        type(hasText("输入角色码"), friendCode.lowercase())
        click("兑换")
        waitFor("说点什么…")
        assertTrue(synchronized(server) { server.chats.values.any { it.uid == uid && it.characterUid == friendRole["character_uid"].asString } })
        back()
        scrollTo("白洛")
        // The second tab lists the user's own roles.
        click("我用过的")
        waitFor(hasText("分享") and hasAnyAncestor(hasText("阿澈二号", substring = true)))
        // The friend's redeemed role must not appear under the user's own tab.
        assertTrue(rule.onAllNodes(hasText("白洛", substring = true)).fetchSemanticsNodes().isEmpty())

        // J11: the share card shows the role's code, the one the stand-in redeems.
        clickIn("分享", "阿澈二号")
        waitFor("角色码：")
        // The code is fetched again over HTTP; the screen must show the same one, so the server
        // has to return a stable code for each role.
        val code = api(server.signIn(phone).first, "POST", "chat/v1/character/$roleId/share-card", "{}")["redemption_code"].asString
        waitFor("角色码：$code")
        back()

        // J8 delete, after confirming.
        clickIn("删除", "阿澈二号")
        click("确定删除")
        // Deletion is checked on the server first, then the row must leave the screen within 10
        // seconds.
        rule.waitForServer(server) { !server.characters.containsKey(roleId) }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("阿澈二号", substring = true)).fetchSemanticsNodes().isEmpty() }
        // Deleting the role also removes the user's chat with it.
        assertFalse(synchronized(server) { server.chats.values.any { it.uid == uid && it.characterUid == roleId } })
    }

    /** J9: the role's detail starts its chat; back there, the role is hidden from moments: the feed drops its moments. */
    @Test
    fun roleDetailStartsTheChatAndHidesTheRoleFromMoments() {
        val phone = "13800138009"
        // The role's lore background comes as plain text, not an object: the role still lists and opens.
        synchronized(server) { server.characters.getValue("c_luting")["lore"] = mapOf("background" to "在海边小城长大") }
        rule.signInFromStart(server, phone)
        click("角色")
        click(hasText("陆廷", substring = true) and hasClickAction())
        click("开始聊天")
        waitFor("你好呀，我是陆廷")
        // Exactly one chat must exist for this user and 陆廷; the object is kept so its blocked flag
        // can be read later.
        val chat = synchronized(server) { server.chats.values.single { it.uid == server.account(phone)!!.uid && it.characterUid == "c_luting" } }
        back()
        waitFor("继续聊天") // the detail, reloaded from the stand-in
        click("不在朋友圈显示 TA")
        rule.waitForServer(server) { chat.blocked }
        // hasText matches the whole text by default, so 在朋友圈显示 TA does not match 不在朋友圈显示 TA.
        waitFor(hasText("在朋友圈显示 TA"))
        // Reopened, the detail shows the state the stand-in holds.
        back()
        click(hasText("陆廷", substring = true) and hasClickAction())
        waitFor("继续聊天")
        waitFor(hasText("在朋友圈显示 TA"))
        // The old label must be gone, not only the new one present.
        assertTrue(rule.onAllNodes(hasText("不在朋友圈显示 TA")).fetchSemanticsNodes().isEmpty())
        assertTrue(synchronized(server) { chat.blocked })
        // The feed no longer shows the role's moments; the others' still show.
        back()
        click("朋友圈")
        waitFor("整理了一整年的胶片")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("今天在想象里学会了一道新菜。")) // the one before it
        // The blocked role's moment is absent, even though another author's nearby moment was
        // reached.
        assertTrue(rule.onAllNodes(hasText("熬完大图", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    /** J12: the feed; like and comment a character's moment (it answers); post with a picture (companions like and
     *  comment it); the notifications list them and are marked read; one character's moments. */
    @Test
    fun momentsFeedLikeCommentComposeWithPictureNotificationsAndCharacterMoments() {
        val phone = "13800138012"
        rule.signInFromStart(server, phone)
        // A companion: the user chats with 陆廷 (the roles tab's 聊天 opens it).
        click("角色")
        // Clicks the 去聊天 in 陆廷's row; the chat makes 陆廷 a companion for the post later in this
        // test.
        clickIn("去聊天", "陆廷")
        waitFor("你好呀，我是陆廷")
        back()

        click("朋友圈")
        click("熬完大图从教室出来，天刚好亮了。")
        waitFor("评论 0")
        // Liking moves the count from 赞 0 to 已赞 1.
        click("赞 0")
        waitFor("已赞 1")
        // The comment field is the only editable node on this screen.
        type(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText), "天亮的时候最好看")
        click(hasContentDescription("发送"))
        waitFor("你说「天亮的时候最好看」")
        // Two comments: the user's and the character's answer quoting it.
        waitFor("评论 2")
        back()

        // Compose with a picture picked from the system picker.
        click(hasContentDescription("发布"))
        waitFor("发布朋友圈")
        type(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText), "周末去海边看日出")
        // A 16 by 16 PNG is written into the app's cache folder, so the picker result points at a
        // readable image.
        val picture = File(rule.activity.cacheDir, "sunrise.png").apply {
            outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click(hasContentDescription("添加图片"))
        val shadow = shadowOf(rule.activity)
        // The value is null if no picker was launched, and pick.intent then throws.
        val pick = shadow.nextStartedActivityForResult
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitFor("✕") // the picked picture, with its remove control
        click("发布")
        // Leaving out editable nodes keeps the compose field's own text from satisfying the wait.
        waitFor(hasText("周末去海边看日出") and !hasSetTextAction()) // the post, on the feed
        // author=me must return exactly one moment for this account; single fails otherwise.
        val mine = api(server.signIn(phone).first, "GET", "chat/v1/moments/feed?author=me")["items"].asJsonArray.single().asJsonObject
        assertEquals(1, mine["images"].asJsonArray.size())
        // One picture and one like, the like coming from the companion.
        assertEquals(1, mine["like_count"].asInt)

        // Notifications: the like and comment on the post and the reply to the comment; opening them marks them read.
        click(hasContentDescription("通知"))
        waitFor("赞了你的动态")
        waitFor("评论了你：")
        waitFor("回复了你：")
        // Polls the unread count over HTTP until it reaches zero, signing in for a token on each
        // poll.
        rule.waitUntil(10_000) { api(server.signIn(phone).first, "GET", "chat/v1/moments/notifications/unread-count")["count"].asInt == 0 }
        back()

        // One character's moments, from its name on its card further down the feed.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("陆廷") and hasClickAction())
        click(hasText("陆廷") and hasClickAction())
        waitFor("条动态")
        waitFor("熬完大图从教室出来")
    }

    /** Rules under J9–J12: only a role's creator edits it and only custom roles are shared (a system role's detail
     *  offers neither); only one's own moments can be deleted; a moment with blank text and no picture is not posted. */
    @Test
    fun onlyOwnRolesAreEditedOrSharedAndOnlyOwnMomentsDeletedAndBlankMomentsNotPosted() {
        // This account is used by no other test, so it has no roles or moments of its own.
        rule.signInFromStart(server, "13800138013")
        click("角色")
        click(hasText("陆廷", substring = true) and hasClickAction())
        waitFor("开始聊天")
        // A system role's detail offers neither edit nor share.
        assertTrue(rule.onAllNodes(hasText("编辑角色") or hasText("分享角色")).fetchSemanticsNodes().isEmpty())
        back()
        click("朋友圈")
        waitFor("整理了一整年的胶片")
        // No moment shows 更多, since none belongs to this user.
        assertTrue(rule.onAllNodes(hasText("更多")).fetchSemanticsNodes().isEmpty())
        click(hasContentDescription("发布"))
        waitFor("发布朋友圈")
        // Publish starts disabled, stays disabled for whitespace only, and is enabled once real
        // text is typed; type clears the field each time.
        rule.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        type(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText), "   ")
        rule.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        type(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText), "今天也很好")
        rule.onNode(hasText("发布") and hasClickAction()).assertIsEnabled()
    }
}
