package com.meldabex.moodly

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import com.meldabex.moodly.stubserver.MoodlyStubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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
        rule.signInFromStart(server, phone)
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
