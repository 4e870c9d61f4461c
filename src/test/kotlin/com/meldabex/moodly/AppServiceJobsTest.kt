/*
 * Runs the official-account binding, feedback, in-app web pages with their JS bridge, push
 * notifications and background behaviour end to end. It goes from MainActivity against one
 * MoodlyStubServer shared by the class. Waits poll by moving the main looper on, so the app's
 * polling and timed work advance between checks, and taps go through the click action on the first
 * matching node. Where no UI step reaches a state, the test acts on its own: it pays an order over
 * HTTP, shifts stored preferences, calls the web view's JS interface by reflection, sends push
 * broadcasts and moves the activity between lifecycle states.
 */
package com.meldabex.moodly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.JPushMessageReceiver
import com.google.gson.JsonParser
import com.meldabex.moodly.stubserver.MoodlyStubServer
import com.meldabex.moodly.stubserver.PNG
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper

/** J21–J26 from MainActivity through the UI against the stand-in server: official account, feedback, web pages, push, background. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class AppServiceJobsTest {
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

    /** Waits for [condition], moving the app's clock on so its main-thread and timed steps (polling) run. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(15_000) {
        // Each poll only moves the main looper on by 300 ms, within 15 s in all; Compose idleness
        // is not awaited.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        condition()
    }
    private fun waitFor(text: String) = until { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Has no wait of its own: callers reach the text with waitFor first, and the first match is
     * tapped.
     */
    private fun click(text: String, substring: Boolean = false) {
        val node = rule.onAllNodesWithText(text, substring = substring).onFirst()
        runCatching { node.performScrollTo() }
        node.performSemanticsAction(SemanticsActions.OnClick)
    }
    /**
     * Goes through the activity's OnBackPressedDispatcher on the UI thread, the same path a system
     * back takes.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** The roles tab → 去聊天 (继续聊天) on the [index]th role. */
    private fun openChat(index: Int, name: String) {
        rule.onNode(hasText("角色") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick) // the tab, not the list's title
        waitFor(name)
        // The index picks among every node containing 聊天, which covers both the 去聊天 and the 继续聊天
        // buttons in the list.
        rule.onAllNodesWithText("聊天", substring = true)[index].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("你好呀，我是$name")
    }

    /**
     * Depth-first search from the window's decor view for the first WebView, or null when none is
     * attached yet.
     */
    private fun webView(root: View = rule.activity.window.decorView): WebView? = when (root) {
        is WebView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { webView(root.getChildAt(it)) }
        else -> null
    }

    /** J21: bind the official account by QR status, switch it to another character, unbind it from the profile. */
    @Test
    fun officialAccountBindByQrSwitchAndUnbind() {
        val phone = "13800138021"
        server.setFeatureFlag("wechat_mp_chat_enabled", true)
        // The binding is a member feature: the test itself pays a month's membership order on the stand-in.
        val token = server.signIn(phone).first
        // Creates a month-membership order on the server and reads its id from the data object of
        // the JSON answer.
        val order = OkHttpClient().newCall(
            Request.Builder().url("${server.baseUrl}/v1/vip/orders").header("Authorization", "Bearer $token")
                .post("""{"plan_id":"vip_month","pay_channel":"alipay"}""".toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject["order_id"].asString }
        // Marking the order paid grants the membership without any payment SDK, and sign-in
        // follows only after that.
        server.markOrderPaid(order)
        rule.signInFromStart(server, phone)

        openChat(0, "陆廷")
        click("在微信里接收TA的消息")
        waitFor("等待绑定...")
        // The server records a scan for this account, and the app's waiting screen picks up the
        // binding as the looper moves on.
        server.scanWeChatQr(phone)
        waitFor("当前角色已绑定微信公众号")
        assertEquals("c_luting", server.account(phone)!!.wechatMp!!["bind_character_id"])

        // Another character: a new scan is refused for two minutes, then the binding switches to it.
        back(); back()
        openChat(1, "林隽")
        click("在微信里接收TA的消息")
        waitFor("操作频繁")
        // Two minutes later (the cooldown reads the wall clock: its stored start is moved back instead).
        val cooldown = ApplicationProvider.getApplicationContext<MoodlyApplication>().getSharedPreferences("wechat_mp_scan_cooldown", 0)
        // Every key starting with scan_started_at has its stored time moved back 120,000 ms, which
        // is two minutes; commit writes at once, so the app's next read sees the earlier start.
        cooldown.all.keys.filter { it.startsWith("scan_started_at") }.forEach { cooldown.edit().putLong(it, cooldown.getLong(it, 0) - 120_000).commit() }
        waitFor("冷却结束，请重新加载二维码")
        click("重试")
        waitFor("绑定「林隽」")
        click("绑定「林隽」")
        waitFor("当前角色已绑定微信公众号")
        assertEquals("c_linjun", server.account(phone)!!.wechatMp!!["bind_character_id"])

        back(); back()
        click("我的", substring = true)
        click("公众号绑定")
        waitFor("绑定角色：林隽")
        click("解除绑定")
        waitFor("确定解除")
        click("确定解除")
        waitFor("尚未关注公众号")
        // Unbinding removes the account's wechatMp entry entirely.
        assertNull(server.account(phone)!!.wechatMp)
    }

    /** J22: feedback with a screenshot picked from the gallery reaches the stand-in. */
    @Test
    fun feedbackWithAScreenshot() {
        rule.signInFromStart(server, "13800138022")
        click("我的", substring = true)
        click("反馈与举报")
        waitFor("反馈类型")
        click("问题反馈")
        rule.onNodeWithText("反馈内容").performTextInput("聊天页偶尔卡住")
        click("添加截图")
        // The system picker answers with an image file.
        val picked = File(rule.activity.cacheDir, "shot.png").apply { writeBytes(PNG) }
        val activity = shadowOf(rule.activity)
        // receiveResult answers the intent that the picker click started, on the UI thread, with
        // the file Uri as data.
        rule.runOnUiThread { activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked))) }
        // A remove control appears once the screenshot is attached.
        waitFor("移除")
        click("提交反馈")
        // The server logs each feedback as a line that starts with feedback and ends with its
        // text.
        until { server.log.any { it.startsWith("feedback ") && it.endsWith("聊天页偶尔卡住") } }
        // Reads under the server's monitor, as these tests do for every server collection; a
        // stored file whose bytes equal PNG shows the upload arrived.
        assertTrue(synchronized(server) { server.files.values.any { it.second.contentEquals(PNG) } })
    }

    /**
     * J23, J24: about us opens both agreements in the in-app web view; an activity page served by the stand-in
     * calls the JS bridge (getEnv, setTitle, openNativeRoute) as its script does.
     */
    @Test
    fun aboutUsAgreementsAndAnActivityPageUsingTheJsBridge() {
        // Adds an enabled activity for the profile entry on Android, whose page the server itself
        // serves.
        server.activityConfigs += mutableMapOf<String, Any?>(
            "id" to "act_candy", "enabled" to true, "scene" to "profile_entry", "platform" to "android",
            "title" to "糖果节", "webUrl" to "${server.baseUrl}/h5/candy.html",
        )
        rule.signInFromStart(server, "13800138023")
        click("我的", substring = true)
        click("关于我们")
        waitFor("版本")
        click("隐私政策")
        // The loaded URL is percent-encoded, so it is decoded before it is compared with the
        // agreement's file name.
        until { webView()?.let { Uri.decode(shadowOf(it).lastLoadedUrl) } == "https://docs.example/moodly/隐私协议.html" }
        back()
        click("用户协议")
        until { webView()?.let { Uri.decode(shadowOf(it).lastLoadedUrl) } == "https://docs.example/moodly/用户协议.html" }
        back(); back()

        waitFor("糖果节")
        click("糖果节")
        until { webView()?.let { shadowOf(it).lastLoadedUrl } == "${server.baseUrl}/h5/candy.html" }
        // The shadow keeps the JS interfaces the app registered and the last script it evaluated.
        val page = shadowOf(webView()!!)
        val bridge = page.getJavascriptInterface("MoodlyAndroidJSBridge")
        // postMessage(String) is called by reflection, as the page's script would call it.
        val post = bridge.javaClass.getMethod("postMessage", String::class.java)
        // getEnv answers the page with the signed-in token.
        post.invoke(bridge, """{"method":"getEnv","callbackId":"cb_1","params":{}}""")
        until { page.lastEvaluatedJavascript.orEmpty().contains("cb_1") }
        // The reply is the JSON argument between __onReply( and the last );, so __onReply({...});
        // gives {...}.
        val env = JsonParser.parseString(page.lastEvaluatedJavascript.substringAfter("__onReply(").substringBeforeLast(");")).asJsonObject
        // The token handed to the page must be one the server issued.
        assertTrue(synchronized(server) { env["data"].asJsonObject["accessToken"].asString in server.accessTokens })
        post.invoke(bridge, """{"method":"setTitle","callbackId":"cb_2","params":{"title":"糖果活动"}}""")
        // setTitle makes 糖果活动 show on screen.
        waitFor("糖果活动")
        post.invoke(bridge, """{"method":"openNativeRoute","callbackId":"cb_3","params":{"route":"task_center","source":"h5_activity"}}""")
        // openNativeRoute with task_center opens the task center, which is recognised by its
        // check-in task.
        waitFor("签到领 10 糖果")
    }

    /** J25: the push registration id is bound at the stand-in; an opened chat notification lands in that chat, at once
     *  too when the app shows home. */
    @Test
    fun pushRegistrationBoundAndAnOpenedChatNotificationLandsInTheChat() {
        val phone = "13800138025"
        val app = ApplicationProvider.getApplicationContext<MoodlyApplication>()
        rule.signInFromStart(server, phone)
        // The push devices must equal exactly this app's JPush registration id, a set with one
        // entry.
        until { synchronized(server) { server.account(phone)!!.pushDevices == setOf(JPushInterface.getRegistrationID(app)) } }
        openChat(0, "陆廷")
        back()
        // single throws unless exactly one chat links this user with that character.
        val chat = synchronized(server) { server.chats.values.single { it.uid == server.account(phone)!!.uid && it.characterUid == "c_luting" } }
        server.pushCharacterMessage(chat.id, "下雨了，记得带伞")

        // The app is closed; the user opens the notification JPush shows for that message.
        rule.activityRule.scenario.close()
        app.sendBroadcast(
            Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRAS, """{"pushId":"p1","type":"chat","targetId":"${chat.id}"}"""),
        )
        // Idling the main looper delivers the broadcast before the started activity is read.
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        ActivityScenario.launch<MainActivity>(opened).use { scenario ->
            waitFor("下雨了，记得带伞")
            // The input hint shows that the chat screen itself is open, not just its text.
            waitFor("说点什么…")
            // Back on home, the next notification opened (onNewIntent) opens the chat without leaving home first.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            until { rule.onAllNodesWithText("说点什么…").fetchSemanticsNodes().isEmpty() }
            waitFor("朋友圈")
            app.sendBroadcast(
                Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
                    .putExtra(JPushMessageReceiver.EXTRA_EXTRAS, """{"pushId":"p2","type":"chat","targetId":"${chat.id}"}"""),
            )
            ShadowLooper.idleMainLooper()
            val reopened = shadowOf(app).nextStartedActivity
            // Delivers the intent to the running activity through onNewIntent.
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, reopened) }
            waitFor("说点什么…")
        }
    }

    /**
     * J26: a 401 mid-use is refreshed and the action still works; analytics reach the stand-in; the socket
     * reconnects on return to the foreground; a call failing for good is reported to the client logs.
     */
    @Test
    fun tokenRefreshTelemetryAndSocketReconnectAfterForeground() {
        val phone = "13800138026"
        rule.signInFromStart(server, phone)
        val uid = server.account(phone)!!.uid
        // From here every access token of this account gets a 401 from the server. The task center
        // must still load, and a token for uid must exist again afterwards.
        server.expireAccessTokens(phone)
        click("我的", substring = true)
        click("任务中心")
        waitFor("签到领 10 糖果")
        assertTrue(synchronized(server) { server.accessTokens.containsValue(uid) })
        // The page view event reaches the server's log as an analytics line.
        until { server.log.any { it.startsWith("analytics global_page_show") } }

        // Android starts the manifest's providers (androidx.startup: ProcessLifecycleOwner) with the process;
        // Robolectric only on first use. With the app closed, start it, then open the app again.
        rule.activityRule.scenario.close()
        ShadowContentResolver.getProvider(Uri.parse("content://com.meldabex.moodly.androidx-startup"))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("消息")
            until { server.openSockets(phone) > 0 }
            // In the background a dropped socket stays closed; back in the foreground it reconnects.
            scenario.moveToState(Lifecycle.State.CREATED)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            server.dropSockets(phone)
            // Real time, since socket work runs on other threads: 2.5 s with no reconnect leaves
            // zero sockets open.
            Thread.sleep(2_500)
            assertEquals(0, server.openSockets(phone))
            scenario.moveToState(Lifecycle.State.RESUMED)
            // Back in RESUMED, a new socket must appear.
            until { server.openSockets(phone) > 0 }

            // A session ended on the server (its refresh refused too): the profile asks to sign in again, and the
            // failed call is reported to the client logs.
            server.revokeSession(phone)
            click("我的", substring = true)
            waitFor("去登录")
            until { server.log.any { it.startsWith("client-log error api http_401") } }
        }
    }
}
