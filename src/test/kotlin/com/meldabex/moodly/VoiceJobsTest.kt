/*
 * Drives the app's Compose UI under Robolectric through signing in, opening the voice list and
 * cloning a voice from a recording handed to the file picker, while MoodlyStubServer answers the
 * network calls and reports account state for the asserts. One server is started for the whole
 * class and shared by both tests, so each test signs in with its own phone number to keep voice
 * cards and voices apart. Every action first waits for its text to appear, so the order of clicks
 * has to follow the order in which screens show up.
 */
package com.meldabex.moodly

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.meldabex.moodly.stubserver.MoodlyStubServer
import com.meldabex.moodly.stubserver.speak
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J13 from the start: my voices, and cloning a voice from a picked recording, against the stand-in server.
 * 320dp wide: under Robolectric a text field in a dialog on a wider window never gets idle (robolectric#8460).
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w320dp-h640dp-xhdpi")
class VoiceJobsTest {
    companion object {
        /**
         * Set once in startServer before any test runs and closed after the last one, so both
         * tests talk to the same instance.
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
     * Matches by substring, so a label inside a longer text also counts, and fails after 15 s.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)
    private fun click(text: String, last: Boolean = false) {
        waitFor(text)
        val nodes = rule.onAllNodesWithText(text)
        // When several nodes carry the same text, last picks the final one in the node list, such
        // as a dialog's confirm button over the list item beneath it.
        val node = if (last) nodes.onLast() else nodes.onFirst()
        // Scrolling throws for a node outside a scrollable container, so its failure is ignored
        // and the click still goes ahead.
        runCatching { node.performScrollTo() }
        // Invokes the node's click action directly instead of injecting a touch.
        node.performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun openMyVoices(phone: String) {
        rule.signInFromStart(server, phone)
        click("我的")
        waitFor("我的声音")
        click("我的声音")
        waitFor("选择录音")
    }

    /** Picks a 4.8 s recording, names the voice [name] and generates its preview. */
    private fun cloneUpToPreview(name: String) {
        click("选择录音")
        // The picked file holds the bytes speak returns for 60 repeated characters, written to a
        // temp file that is deleted when the JVM exits.
        rule.answerFilePicker(File.createTempFile("recording", ".wav").apply { writeBytes(speak("录".repeat(60))); deleteOnExit() })
        waitFor("生成音色")
        rule.onNodeWithText("音色名称").performTextInput(name)
        click("生成音色")
        // The generated-preview text carries the name, so this wait also proves the typed name
        // reached the job.
        waitFor("「$name」已生成")
    }

    @Test
    fun cloneAVoiceFromARecordingThenRenameAndDeleteIt() {
        val phone = "13800138130"
        server.paidOrder(phone, "v1/candy/voice-cards/orders", "package_id" to "voice_card_1")   // a second voice card
        openMyVoices(phone)
        waitFor("还没有克隆音色")
        cloneUpToPreview("小夏")
        click("保存音色")
        click("确认保存")
        waitFor("0 个角色使用中")
        // The account starts with the sign-up card plus the paid one, 2 in all, and saving spends
        // one, leaving 1.
        assertEquals(1, server.account(phone)!!.voiceCards)

        click("小夏")
        waitFor("重命名")
        click("重命名")
        rule.onNodeWithText("音色名称").performTextClearance()
        rule.onNodeWithText("音色名称").performTextInput("阿夏")
        // The rename dialog's save, which closes the dialog and returns to the list.
        click("保存")
        waitFor("选择录音")   // back in the list, reloaded from the server
        waitFor("阿夏")

        click("阿夏")
        waitFor("删除")
        click("删除")
        click("删除", last = true)   // the confirm dialog's button
        waitFor("还没有克隆音色")
    }

    @Test
    fun savingAndRenamingNeedAVoiceCard() {
        val phone = "13800138131"
        openMyVoices(phone)
        waitFor("音色卡 1 张")   // the sign-up gift
        cloneUpToPreview("试音一")
        click("保存音色")
        waitFor("保存音色将消耗 1 张音色卡")
        click("确认保存")
        waitFor("0 个角色使用中")
        // The only card, the sign-up gift, was spent on the save: 1 - 1 = 0.
        assertEquals(0, server.account(phone)!!.voiceCards)
        // Renaming wants a card at hand too: a non-member without one is sent to membership.
        click("试音一")
        waitFor("重命名")
        click("重命名")
        // With no card left, rename leads to the membership offer instead of the name field.
        click("开通 VIP")
        waitFor("当前未开通会员")
        // The first back leaves the membership screen for the voice's page, and the second returns
        // to the list, where the balance shows 0 cards.
        click("返回")
        waitFor("重命名")
        click("返回")
        waitFor("音色卡 0 张")

        // Saving without a card: a non-member is sent to membership and nothing is saved.
        cloneUpToPreview("试音二")
        click("保存音色")
        waitFor("当前未开通会员")
        // A member pays a card per voice too: made a member (the test pays the order), saving leads to buying voice cards.
        server.paidOrder(phone, "v1/vip/orders", "plan_id" to "vip_month")
        click("返回")
        waitFor("「试音二」已生成")
        // Waits until no "开通会员" text is left, which shows the preview screen has picked up the new
        // membership.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("开通会员").fetchSemanticsNodes().isEmpty() }
        // Only the first voice is listed, so the save refused earlier stored nothing.
        assertEquals(1, rule.onAllNodesWithText("0 个角色使用中").fetchSemanticsNodes().size)
        click("保存音色")
        // A member with no card is led to buying voice cards, which shows the zero balance, and
        // the server's count stays 0.
        waitFor("音色卡余额：0 张")
        assertEquals(0, server.account(phone)!!.voiceCards)
    }
}
