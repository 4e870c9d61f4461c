/*
 * Drives MainActivity under Robolectric through the profile, phone binding, real-name, youth-mode
 * and realtime-dialog screens, then checks what reached the server's account records. One
 * MoodlyStubServer serves every test in the class: it starts before the first test and closes
 * after the last, and each test signs in with its own phone number so the accounts stay apart. The
 * helpers wait for a node by its text, with a timeout, before acting on it. Tests also edit server
 * state directly, such as clearing account.phone or changing the startup strategy, to set up a
 * case before the app reads it.
 */
package com.meldabex.moodly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.repository.YouthModeRestriction
import com.meldabex.moodly.stubserver.MoodlyStubServer
import com.meldabex.moodly.ui.youth.YouthModeViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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

/** Account jobs from MainActivity through the UI against the stand-in server (issue 15). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest {
    companion object {
        /**
         * Set once in startServer and read by every test; being lateinit, reading it before then
         * throws.
         */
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
     * Polls for up to 15 s until some node's text contains text, and throws on timeout.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)
    private fun click(text: String, substring: Boolean = false) {
        waitFor(text)
        val node = rule.onAllNodesWithText(text, substring).onFirst()
        // performScrollTo fails for a node outside any scrollable container; that failure is
        // dropped so one helper taps both kinds of node.
        runCatching { node.performScrollTo() }
        // The click action is invoked directly, without any touch on the node's bounds.
        node.performSemanticsAction(SemanticsActions.OnClick)
    }
    private fun type(label: String, text: String) {
        // An editable field is found by its label text; performTextReplacement then replaces all
        // its content rather than appending, so no earlier value stays in front.
        rule.waitUntilAtLeastOneExists(hasSetTextAction() and hasText(label), 5_000)
        rule.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextReplacement(text)
    }

    /** Waits for a stand-in state; idling lets the app's main-thread continuations run meanwhile. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(20_000) {
        // Each poll lets Compose settle and moves the main looper on by 300 ms, so posted and
        // delayed tasks run between checks; the whole wait gives up after 20 s.
        rule.waitForIdle()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        condition()
    }

    /** 去绑定 → [phone] → the code the stand-in sent → 确认绑定. */
    private fun bindPhone(phone: String) {
        click("去绑定")
        type("手机号", phone)
        // The button stays off while an earlier save is still on its way back to the app.
        rule.waitUntilAtLeastOneExists(hasText("获取验证码") and isEnabled(), 10_000)
        click("获取验证码")
        until { server.smsCode(phone) != null }
        // The !! holds because the wait above returned only once the server had a code for this
        // number.
        type("验证码", server.smsCode(phone)!!)
        click("确认绑定")
    }

    private fun save() {
        click("保存")
        // The substring match covers both the 保存 button and the saving label, so the wait ends
        // only when neither shows.
        rule.waitUntilDoesNotExist(hasText("保存", substring = true), 10_000) // "保存中…" while it is saving
    }

    /** J17: edit nickname, status and gender, upload an avatar, bind a phone, log out and in again, delete the account. */
    // A text field in a dialog never lets Compose idle under Robolectric when the window is wider than 320dp
    // (robolectric/robolectric#8460), so this test runs at 320dp.
    @Test @Config(qualifiers = "w320dp-h640dp-xhdpi")
    fun editProfileBindPhoneLogOutAndInThenDeleteTheAccount() {
        rule.signInFromStart(server, "13800138017")
        // The server's record for this account: the test changes it directly and later reads back
        // what the app saved into it.
        val account = server.account("13800138017")!!
        account.phone = "" // as a WeChat sign-in leaves it: no phone bound yet
        click("我的", substring = true)
        click("个人资料")
        // Each field's row and its input share one label, so the same name opens the editor and
        // finds the text field; the loop waits for the new value on the profile before starting
        // the next field.
        for ((field, value) in listOf("昵称" to "小满", "状态" to "今天也很开心")) {
            click(field)
            type(field, value)
            save()
            waitFor(value)
        }
        click("性别")
        click("女")
        save()
        waitFor("女")
        // The profile shows the gender as its label, while the server stores it as female.
        assertEquals(listOf("小满", "今天也很开心", "female"), listOf(account.nickname, account.statusText, account.gender))

        // The picked image goes up to the stand-in and becomes the avatar.
        val image = Uri.fromFile(File(rule.activity.cacheDir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) })
        rule.waitUntilAtLeastOneExists(hasText("更换头像") and isEnabled(), 10_000)   // the gender save has come back
        click("更换头像")
        // The click started the picker for a result. Its request code names the app's registered
        // launcher, so dispatchResult hands the file Uri to that callback as a returning picker
        // would.
        val pick = shadowOf(rule.activity).nextStartedActivityForResult
        rule.runOnUiThread {
            rule.activity.activityResultRegistry.dispatchResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(image))
        }
        // The avatar counts as uploaded once its URL points under the server's own files path.
        until { account.avatarUrl.startsWith(server.baseUrl + "/files/") }

        bindPhone("13900139017")
        // The dialog closes once the bind has landed and the profile is read again (its button has no label meanwhile).
        until { rule.onAllNodesWithText("绑定手机号").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("13900139017").assertExists() // the refreshed profile, not the cached one

        // Log out, and back in with the phone just bound: the same account.
        click("退出登录")
        waitFor("手机号登录")
        rule.onNodeWithText("手机号").performTextInput("13900139017")
        click("获取验证码") // the agreement stays ticked from the first sign-in
        waitFor("验证码已发送至")
        rule.onNodeWithText("验证码").performTextInput(server.smsCode("13900139017")!!)
        click("登录")
        click("我的", substring = true)
        waitFor("小满")
        click("个人资料")
        click("注销账号")
        click("确认注销")
        waitFor("手机号登录")
        assertTrue(account.deleted)
    }

    /** J17/J18 refusals: a phone bound to another account, and a malformed ID card number, change nothing. */
    @Test @Config(qualifiers = "w320dp-h640dp-xhdpi") // a text field in a dialog (see above)
    fun phoneOfAnotherAccountAndMalformedIdCardAreRefused() {
        // Signs in a second account under the number this test later tries to bind, so the bind
        // must be refused.
        server.signIn("13900139021")
        rule.signInFromStart(server, "13800138021")
        val account = server.account("13800138021")!!
        account.phone = ""
        click("我的", substring = true)
        click("个人资料")
        click("性别")   // a save brings the profile without a phone to the app
        click("女")
        save()
        bindPhone("13900139021")
        until { ShadowToast.showedToast("该手机号已绑定其他账号") }
        assertEquals("", account.phone)

        // Closes the bind dialog, which is still open after the refusal.
        click("取消")
        click("实名认证")
        type("真实姓名", "张小满")
        // Ten characters, where the number accepted in the next test has eighteen. No wait follows
        // the tap, so the refusal is checked at once.
        type("身份证号", "1101012000")
        click("提交认证")
        assertTrue(ShadowToast.showedToast("请输入正确的身份证号"))
        assertEquals("unverified", account.realNameStatus)
    }

    /** J18: the startup strategy forces real-name verification; an empty name is refused; the status shows the result. */
    @Test
    fun forcedRealNameDialogFormAndStatus() {
        // The server's startup strategy map; editing its ext entry changes what the app receives
        // the next time it fetches the strategy.
        @Suppress("UNCHECKED_CAST") val ext = server.startupStrategy["ext"] as MutableMap<String, Any?>
        ext["real_name_auth"] = mapOf("force_enabled" to true, "can_close" to false)
        // The finally block removes the entry again, so later tests against the shared server get
        // the plain strategy.
        try {
            rule.signInFromStart(server, "13800138018")
            waitFor("需要完成实名认证")
            assertTrue(rule.onAllNodesWithText("稍后再说").fetchSemanticsNodes().isEmpty()) // it cannot be closed
            click("去认证")
            // Submitting with the form still empty is refused by the name check first.
            click("提交认证")
            assertTrue(ShadowToast.showedToast("请输入真实姓名"))
            type("真实姓名", "张小满")
            type("身份证号", "11010120000101123x")
            click("提交认证")
            waitFor("已认证")
            // The status page masks the name: the first character stays and the rest become
            // asterisks.
            waitFor("姓名：张**")
            assertEquals("verified", server.account("13800138018")!!.realNameStatus)
            rule.onAllNodesWithText("需要完成实名认证").assertCountEquals(0)
        } finally {
            ext.remove("real_name_auth")
            AppFeatureFlags.applyStartupStrategy(null) // a Kotlin object: the next test in this JVM starts without the flag
        }
    }

    /** J19: a reminder that cannot be closed leads to youth mode; on with a passcode and a guardian; a wrong passcode refused; off. */
    @Test
    fun youthModeFromTheReminderOnWithPasscodeWrongOneRefusedThenOff() {
        val phone = "13800138019"
        rule.signInFromStart(server, phone)
        val account = server.account(phone)!!
        // The event is pushed only after the app holds a socket on the server for this account.
        rule.waitUntil(10_000) { server.openSockets(phone) > 0 }
        // With canClose false there is no dismiss button, as the next check confirms.
        server.pushEvent(phone, "youth_mode_reminder", mapOf("trigger_id" to "y1", "config" to mapOf("canClose" to false)))
        waitFor("建议开启青少年模式")
        rule.onAllNodesWithText("我知道了").assertCountEquals(0)
        click("去设置")
        // Taps each digit of code on the on-screen keypad, where every key is labeled with its
        // digit.
        fun keys(code: String) = code.forEach { click(it.toString()) }
        waitFor("设置青少年模式密码")
        keys("1234")
        waitFor("确认青少年模式密码")
        keys("1234")
        type("监护人邮箱", "Mom@Example.com")
        click("完成并开启")
        // The confirmation comes once the passcode is stored (the title may show earlier, from the profile's minor flag).
        until { ShadowToast.showedToast("青少年模式已开启。") }
        assertEquals(true, account.isMinor)
        // The guardian email comes back lower-cased, though it was typed with capitals.
        assertEquals("mom@example.com", account.guardian!!["email"])
        // Enabling completed the reminder: back home it does not come again, and the youth-safe list shows.
        rule.onNodeWithContentDescription("返回").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("青少年模式 · 推荐角色")
        rule.onAllNodesWithText("建议开启青少年模式", substring = true).assertCountEquals(0)
        // A youth-safe role's detail comes from the stand-in.
        click("学习搭子")
        waitFor("学习伙伴")
        click("返回")
        waitFor("青少年模式 · 推荐角色")

        // Each foreground minute counts toward the 40-minute daily limit; at the limit (or in the curfew) the app is
        // covered, and only the passcode opens it.
        val youth = ViewModelProvider(rule.activity)[YouthModeViewModel::class.java]
        // Moving the Compose clock on by 61 s completes one full minute, which the next wait sees
        // as exactly 60 counted seconds.
        rule.mainClock.advanceTimeBy(61_000)
        until { youth.uiState.value.todayForegroundSeconds == 60 }
        // 60 + 2340 = 2400 seconds, the 40-minute daily limit, so the cover should appear.
        youth.addForegroundUsage(2340)
        // The expected cover title comes from YouthModeRestriction for those 2400 seconds and is
        // not written out here.
        val covered = YouthModeRestriction.currentOrNull(true, 2400)!!.title
        waitFor(covered)
        click("关闭青少年模式")
        click("关闭青少年模式")
        waitFor("输入青少年模式密码")
        // First a wrong passcode, refused with a toast, then the one set above.
        keys("0000")
        until { ShadowToast.showedToast("密码错误，请重试。") }
        keys("1234")
        until { ShadowToast.showedToast("已退出青少年模式。") }
        rule.waitUntil(10_000) { rule.onAllNodesWithText(covered).fetchSemanticsNodes().isEmpty() }
        // Turning youth mode off clears isMinor on the server.
        assertEquals(false, account.isMinor)
    }

    /** J20: the usage-time and crisis-support dialogs appear when the stand-in sends those realtime events. */
    @Test
    fun usageTimeAndCrisisSupportDialogsFromRealtimeEvents() {
        val phone = "13800138020"
        rule.signInFromStart(server, phone)
        rule.waitUntil(10_000) { server.openSockets(phone) > 0 }
        // The dialog shows the event config's title; 我知道了 then closes it.
        server.pushEvent(phone, "usage_time_reminder", mapOf("trigger_id" to "u1", "config" to mapOf("title" to "该休息了")))
        waitFor("该休息了")
        rule.onNodeWithText("我知道了").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("该休息了").fetchSemanticsNodes().isEmpty() }

        // The crisis alert also names a chat id, and its hotline backs the call button checked
        // last.
        server.pushEvent(
            phone, "crisis_support_alert",
            mapOf("chat_id" to "c1", "trigger_id" to "k1", "config" to mapOf("title" to "我们在这里", "hotline" to "12356")),
        )
        waitFor("我们在这里")
        waitFor("拨打心理援助热线")
    }
}
