package com.meldabex.moodly

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.meldabex.moodly.stubserver.MoodlyStubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Privacy consent and phone sign-in with the stand-in's code, through the UI, up to the home chat list. */
@OptIn(ExperimentalTestApi::class)
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.signInThroughUi(
    server: MoodlyStubServer,
    phone: String,
    consentPrivacy: Boolean = true,
) {
    fun waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)
    if (consentPrivacy) {
        waitFor("隐私政策与用户协议")
        onNodeWithText("同意").performSemanticsAction(SemanticsActions.OnClick)
    }
    waitFor("手机号登录")
    onNodeWithText("手机号").performTextInput(phone)
    onNodeWithText("获取验证码").performSemanticsAction(SemanticsActions.OnClick)
    waitFor("同意并继续")
    onNodeWithText("同意并继续").performSemanticsAction(SemanticsActions.OnClick)
    waitFor("验证码已发送至")
    onNodeWithText("验证码").performTextInput(server.smsCode(phone)!!)
    onNodeWithText("登录").performSemanticsAction(SemanticsActions.OnClick)
    waitFor("消息")
}

/** Account jobs from MainActivity through the UI against the stand-in server (issue 15). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest {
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

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)

    /** J20: the usage-time and crisis-support dialogs appear when the stand-in sends those realtime events. */
    @Test
    fun usageTimeAndCrisisSupportDialogsFromRealtimeEvents() {
        val phone = "13800138020"
        rule.signInThroughUi(server, phone)
        rule.waitUntil(10_000) { server.openSockets(phone) > 0 }
        server.pushEvent(phone, "usage_time_reminder", mapOf("trigger_id" to "u1", "config" to mapOf("title" to "该休息了")))
        waitFor("该休息了")
        rule.onNodeWithText("我知道了").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("该休息了").fetchSemanticsNodes().isEmpty() }

        server.pushEvent(
            phone, "crisis_support_alert",
            mapOf("chat_id" to "c1", "trigger_id" to "k1", "config" to mapOf("title" to "我们在这里", "hotline" to "12356")),
        )
        waitFor("我们在这里")
        waitFor("拨打心理援助热线")
    }
}
