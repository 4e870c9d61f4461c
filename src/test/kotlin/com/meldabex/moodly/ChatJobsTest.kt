package com.meldabex.moodly

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.meldabex.moodly.stubserver.MoodlyStubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** J4–J7 from MainActivity through the UI against the stand-in server: chat, chat settings, voice call, the phone. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class ChatJobsTest {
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

    /** Waits for [text], moving the app's clock on so its timed steps (the reply window) run. */
    private fun waitFor(text: String, ms: Long = 15_000) = rule.waitUntil(ms) {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() ||
            // A message below the fold of the message list is scrolled to.
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
    private fun click(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    private fun clickLast(text: String) = rule.onAllNodesWithText(text, substring = true).onLast().performSemanticsAction(SemanticsActions.OnClick)

    /** Sign-in from the start (signInFromStart), then the roles tab → 聊天 on the first role. */
    private fun signInAndOpenChat(phone: String) {
        rule.signInFromStart(server, phone)
        click("角色")
        waitFor("陆廷")
        rule.onAllNodesWithText("聊天").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("你好呀，我是陆廷")
    }

    private fun send(text: String) {
        rule.onNodeWithText("说点什么…").performTextInput(text)
        click("发送")
    }

    /** J4: the reply is computed from each message; regenerate replaces it; an inner OS costs 50 candy on the stand-in. */
    @Test
    fun chatSendRegenerateAndUnlockInnerOsForCandy() {
        val phone = "13800138004"
        signInAndOpenChat(phone)
        // The reply is computed from what was sent.
        send("今天下雨了我有点难过")
        waitFor("你说「今天下雨了我有点难过」")
        send("你喜欢下雨吗")
        waitFor("你问「你喜欢下雨吗」")
        // Regenerate the last reply: the stand-in drops it and answers again.
        val chat = server.chats.values.single { it.uid == server.account(phone)!!.uid }
        clickLast("重新生成")
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); chat.removedIds.isNotEmpty() }
        waitFor(chat.messages.last()["content"] as String)
        // Inner OS for candy: 100 → 50 on the stand-in.
        clickLast("解锁内心OS（50糖果）")
        waitFor("确认解锁")
        click("确认解锁")
        waitFor("内心OS：陆廷心里想")
        assertEquals(50, server.account(phone)!!.candy)
    }

    /** J5: reply mode saved on the stand-in, messages recovered from it, then cleared there. */
    @Test
    fun chatSettingsReplyModeRecoverAndClear() {
        val phone = "13800138005"
        signInAndOpenChat(phone)
        val chat = server.chats.values.single { it.uid == server.account(phone)!!.uid }
        click("设置")
        waitFor("回复模式")
        clickLast("小说模式")
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); chat.settings["reply_mode"] == "novel" }
        clickLast("找回最近消息")
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); ShadowToast.getTextOfLatestToast() == "已找回最近一个月的1条消息" }
        clickLast("清空聊天记录")
        waitFor("确定清空")
        click("确定清空")
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); chat.messages.isEmpty() }
        click("返回")
        waitFor("说点什么…")
        assertTrue(rule.onAllNodes(hasText("你好呀，我是陆廷", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    /** J6: a voice call from the chat: one spoken turn (a tone, then silence) is recognized and answered; hanging up bills it. */
    @Test
    fun voiceCallOneSpokenTurnAnsweredAndBilled() {
        val phone = "13800138006"
        // The microphone hears 1.2 s of a loud tone, then silence: the VAD stand-in ends the turn on the silence.
        var samples = 0
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(buf: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    for (i in 0 until size) buf[offset + i] = if (samples++ < 19_200) (if (i % 16 < 8) 6000 else -6000).toShort() else 0
                    return size
                }
            }
        }
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        signInAndOpenChat(phone)
        click("语音通话")
        waitFor("通话中", 30_000)
        // The spoken turn: the stand-in recognizes the recording and the character's answer shows on the call screen.
        val chat = server.chats.values.single { it.uid == server.account(phone)!!.uid }
        val spoken = { synchronized(server) { chat.messages.lastOrNull { it["sender_type"] == "user" && it["content"] != "你好，听得到吗？" } } }
        rule.waitUntil(30_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            val reply = spoken()?.let { synchronized(server) { chat.messages.getOrNull(chat.messages.indexOf(it) + 1) } }?.get("content") as String?
            reply != null && rule.onAllNodes(hasText(reply, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(spoken()!!["content"].toString().isNotBlank())
        // Hanging up settles the bill on the stand-in and shows it.
        click("挂断")
        waitFor("通话已结束", 30_000)
        val left = server.account(phone)!!.callSeconds
        assertTrue(left < 300)
        waitFor("剩余通话时长 %02d:%02d".format(left / 60, left % 60))
    }

    /** J7: with the phone flag on, the character's phone opens and a diary entry is unlocked for 30 candy. */
    @Test
    fun phoneOpensAndADiaryEntryIsUnlockedForCandy() {
        server.setFeatureFlag("phone_inspect_enabled", true)
        val phone = "13800138007"
        signInAndOpenChat(phone)
        waitFor("摇一摇开门")
        click("摇一摇开门")
        waitFor("偷看TA的手机")
        clickLast("偷看TA的手机")
        waitFor("打开日记")
        click("打开日记")
        waitFor("解锁关于你（30糖果）")
        click("解锁关于你（30糖果）")
        waitFor("确认解锁")
        click("确认解锁")
        waitFor("陆廷心里想")
        assertEquals(70, server.account(phone)!!.candy)
    }
}
