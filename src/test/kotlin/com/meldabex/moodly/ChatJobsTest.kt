/*
 * Exercises the chat screen end to end from MainActivity against one shared MoodlyStubServer:
 * messages of every kind, candy unlocks, chat settings, a voice call fed by a scripted microphone,
 * and the character's phone. Every test starts in signInAndOpenChat, which signs in, opens the
 * first role's chat and returns the server's Chat record for it. The test then compares that
 * record, and the account's candy or call seconds, with what the screen shows. Waits move the main
 * looper on in 300 ms steps so the app's timed work runs, and settle adds real sleeps where
 * answers must land before a tap.
 */
package com.meldabex.moodly

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.meldabex.moodly.stubserver.Chat
import com.meldabex.moodly.stubserver.MoodlyStubServer
import com.meldabex.moodly.stubserver.PNG
import com.meldabex.moodly.stubserver.obj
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
        // Each poll moves the looper on by 300 ms. When no node shows the text, the list that has
        // a scroll-to-index action is scrolled to a matching item, and a successful scroll counts
        // as found.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() ||
            // A message below the fold of the message list is scrolled to.
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }
    /**
     * Needs exactly one node with this exact text; zero or several matches fail.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Taps the last node that contains the text.
     */
    private fun clickLast(text: String) = rule.onAllNodesWithText(text, substring = true).onLast().performSemanticsAction(SemanticsActions.OnClick)

    /** Sign-in from the start (signInFromStart), then the roles tab → 去聊天 on the first role; returns that chat on the stand-in. */
    private fun signInAndOpenChat(phone: String): Chat {
        rule.signInFromStart(server, phone)
        click("角色")
        waitFor("陆廷")
        rule.onAllNodesWithText("去聊天").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("你好呀，我是陆廷")
        // single throws unless exactly one chat links this account's uid to c_luting; the lookup
        // runs under the server's monitor.
        return synchronized(server) { server.chats.values.single { it.uid == server.account(phone)!!.uid && it.characterUid == "c_luting" } }
    }

    /** Lets the chat's opening refresh and the pushed message's arrival finish before acting on that message. */
    private fun settle() = repeat(10) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); Thread.sleep(100) }

    private fun send(text: String) {
        rule.onNodeWithText("说点什么…").performTextInput(text)
        click("发送")
    }

    /** J4: the reply is computed from each message; regenerate replaces it; an inner OS costs 50 candy on the stand-in; the chat reopens from
     *  the list, below the official assistant's row (J3); the day's last free message brings the membership guide. */
    @Test
    fun chatSendRegenerateAndUnlockInnerOsForCandy() {
        val phone = "13800138004"
        val chat = signInAndOpenChat(phone)
        // The reply is computed from what was sent.
        send("今天下雨了我有点难过")
        // The replies differ by what was sent: 你说 comes before the first text, and 你问 before the
        // question.
        waitFor("你说「今天下雨了我有点难过」")
        send("你喜欢下雨吗")
        waitFor("你问「你喜欢下雨吗」")
        // Regenerate the last reply: the stand-in drops it and answers again.
        clickLast("重新生成")
        // Regenerate has reached the server once the server has removed the old reply's id.
        rule.waitForServer(server) { chat.removedIds.isNotEmpty() }
        // The new reply's text is read from the server's last message, whatever it says.
        waitFor(synchronized(server) { chat.messages.last()["content"] as String })
        // Inner OS for candy: 100 → 50 on the stand-in.
        waitFor("解锁内心OS（50糖果）")
        clickLast("解锁内心OS（50糖果）")
        waitFor("确认解锁")
        click("确认解锁")
        waitFor("内心OS：陆廷心里想")
        assertEquals(50, server.account(phone)!!.candy)
        // Back on the chat list the chat is there, and opening it from the list shows its messages.
        click("返回")
        waitFor("消息")
        click("消息")
        waitFor("你喜欢下雨吗")
        waitFor("Moodly小助手")
        // J3: the row's time reads as the chat's own times do (e.g. "下午 3:07"), not the raw stamp.
        val time = Regex("(凌晨|早上|上午|中午|下午|晚上) \\d{1,2}:\\d{2}")
        // Some node containing the name must have a text that matches the pattern: 晚上 10:45
        // matches, while 22:45, which lacks the period word, does not.
        assertTrue(rule.onAllNodes(hasText("陆廷")).fetchSemanticsNodes().any { row -> row.config[SemanticsProperties.Text].any { time.matches(it.text) } })
        rule.onAllNodesWithText("陆廷").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("说点什么…")
        waitFor("你问「你喜欢下雨吗」")
        // The stand-in's free quota is 200 messages a day: with 199 sent (2 here), the next one brings the guide.
        synchronized(server) { repeat(197) { chat.add(server, "user", "早安") } }
        send("晚安")
        waitFor("今天的免费消息用完了")
        click("以后再说")
    }

    /** J4: an image, a voice note, a quoted message, a poke and a sticker reach the stand-in, and each is answered from what was sent. */
    @Test
    fun chatSendImageVoiceQuotePokeAndSticker() {
        val phone = "13800138008"
        val chat = signInAndOpenChat(phone)
        // An image picked from the device is uploaded and sent.
        val picked = java.io.File(rule.activity.cacheDir, "picked.png").apply { writeBytes(PNG) }
        click("图片")
        val activity = shadowOf(rule.activity)
        // Answers the picker that the click started with the file Uri, as a gallery pick would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor("（发来一张图片）")
        // The message stored on the server is an image whose URL lies under its files path.
        assertTrue(synchronized(server) { chat.messages.any { it["content_type"] == "image" && it["media_url"].toString().contains("/files/") } })
        // A voice note: Robolectric's recorder writes nothing, so the test puts 3 s of audio (16 kbit/s) in the file
        // the recorder was given (named by the wall clock at the start) and holds the button past the 0.6 s minimum.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The recorder's file name holds the millisecond it started, which falls between this
        // reading and the one after the click, so a file is written for every millisecond in that
        // range. 6,000 bytes at 16 kbit/s (2,000 bytes a second) give the 3 s named above.
        val startedFrom = System.currentTimeMillis()
        click("录音")
        (startedFrom..System.currentTimeMillis()).forEach { java.io.File(rule.activity.cacheDir, "chat_voice_$it.m4a").writeBytes(ByteArray(6_000) { i -> (i % 251).toByte() }) }
        // 700 ms of real time passes the 0.6 s minimum hold.
        Thread.sleep(700)
        click("结束并发送语音")
        waitFor("我今天想和你说说最近的事情")
        // The character's reply on the server quotes the recognized text.
        rule.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            synchronized(server) { chat.messages.any { it["sender_type"] == "character" && it["content"].toString().contains("你说「我今天想和你说说最近的事情") } }
        }
        // Quote a message: the sent one names it.
        rule.onAllNodesWithText("引用").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("取消引用")
        send("这句我记住了")
        waitFor("【引用消息】")
        // Some message's extra.quote_message_id must equal the message_id of a message in the same
        // chat.
        assertTrue(synchronized(server) { chat.messages.any { m -> chat.messages.any { it["message_id"] == (m["extra"] as Map<*, *>)["quote_message_id"] } } })
        click("拍一拍")
        waitFor("我 拍了拍 陆廷")
        // The poke reaches the server as 对方拍了拍你, which the reply quotes.
        waitFor("你说「对方拍了拍你」")
        click("表情")
        waitFor("开心")
        click("开心")
        waitFor("发来表情：开心")
    }

    /** J4: a transfer from the character is claimed (candy 100 → 120); a paid image unlocks for 100, the next and an inner OS are refused for want of candy. */
    @Test
    fun chatTransferClaimedAndPaidImageRefusedWhenCandyIsShort() {
        val phone = "13800138009"
        val chat = signInAndOpenChat(phone)
        // A pending transfer of 20 candy, pushed from the character's side.
        server.pushCharacterMessage(chat.id, "给你的零花钱", type = "transfer",
            extra = obj("transfer_amount" to 20, "transfer_status" to "pending", "transfer_note" to "买奶茶"))
        waitFor("领取转账")
        settle()
        click("领取转账")
        waitFor("已领取")
        // 100 starting candy plus the 20 claimed.
        assertEquals(120, server.account(phone)!!.candy)
        // A paid image: asked first, unlocked for 100 candy (120 → 20).
        server.pushCharacterMessage(chat.id, "[图片]", type = "image", extra = obj("image_cost" to 100))
        waitFor("查看图片（100糖果）")
        settle()
        click("查看图片（100糖果）")
        waitFor("本次查看")
        click("本次查看")
        // The unlocked image no longer shows the locked placeholder.
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); rule.onAllNodesWithText("[上锁的图片]").fetchSemanticsNodes().isEmpty() }
        // 120 − 100 = 20 left.
        assertEquals(20, server.account(phone)!!.candy)
        // The next one is refused: the balance stays.
        server.pushCharacterMessage(chat.id, "[图片]", type = "image", extra = obj("image_cost" to 100))
        waitFor("查看图片（100糖果）")
        settle()
        click("查看图片（100糖果）")
        waitFor("本次查看")
        click("本次查看")
        waitFor("糖果不足")
        waitFor("当前糖果 20")
        // Refused on the server too: 20 is below the 100 asked, so nothing is taken.
        assertEquals(20, server.account(phone)!!.candy)
        assertTrue(rule.onAllNodesWithText("[上锁的图片]").fetchSemanticsNodes().isNotEmpty())
        // An inner OS (50) is refused too, with the same offer to top up or join.
        click("取消")
        // The shortage dialog must be gone before the inner OS button is tapped.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("糖果不足").fetchSemanticsNodes().isEmpty() }
        clickLast("解锁内心OS（50糖果）")
        waitFor("确认解锁")
        click("确认解锁")
        waitFor("当前糖果 20")
        waitFor("快捷充值糖果")
        // 50 is above the 20 held, so the balance stays.
        assertEquals(20, server.account(phone)!!.candy)
    }

    /** J5: reply mode saved on the stand-in, messages recovered from it, then cleared there. */
    @Test
    fun chatSettingsReplyModeRecoverAndClear() {
        val phone = "13800138005"
        val chat = signInAndOpenChat(phone)
        click("设置")
        waitFor("回复模式")
        clickLast("小说模式")
        // Reply mode is stored as novel in the chat's settings on the server.
        rule.waitForServer(server) { chat.settings["reply_mode"] == "novel" }
        clickLast("找回最近消息")
        // The recovery's toast counts the messages found, one here.
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); ShadowToast.getTextOfLatestToast() == "已找回最近一个月的1条消息" }
        settle()   // the chat refresh the recovery asked for lands before the clear
        clickLast("清空聊天记录")
        waitFor("确定清空")
        click("确定清空")
        // Clearing empties the server's message list; back in the chat, even the greeting must
        // disappear.
        rule.waitForServer(server) { chat.messages.isEmpty() }
        click("返回")
        waitFor("说点什么…")
        rule.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            rule.onAllNodes(hasText("你好呀，我是陆廷", substring = true)).fetchSemanticsNodes().isEmpty()
        }
    }

    /** J5: a voice and "always" voice frequency saved on the stand-in (the next reply is a voice note); a picked wallpaper uploaded and set. */
    @Test
    fun chatSettingsVoiceFrequencyAndWallpaper() {
        val phone = "13800138010"
        val chat = signInAndOpenChat(phone)
        click("设置")
        waitFor("选择温柔男声")
        settle() // the settings the screen loads land before a change (a later answer would undo it on screen)
        click("选择温柔男声")
        rule.waitForServer(server) { chat.settings["voice_id"] == "v_warm" }
        waitFor("已选") // the frequency choices open once a voice is on
        settle()
        // Each choice of both frequency rows shows whole at 360dp (no narrower than a button) and, tapped, is saved on the stand-in; "always" last.
        listOf("语音从不" to "never", "语音偶尔" to "sometimes", "语音经常" to "often", "语音所有" to "always",
            "表情不发" to "none", "表情偶尔" to "low", "表情经常" to "high", "表情适中" to "moderate").forEach { (label, value) ->
            rule.onNodeWithText(label).performScrollTo().assertIsDisplayed().assertWidthIsAtLeast(ButtonDefaults.MinWidth)
                .performSemanticsAction(SemanticsActions.OnClick)
            // Labels starting with 语音 set voice frequency, and the rest set sticker frequency.
            val key = if (label.startsWith("语音")) "voice_frequency" else "sticker_frequency"
            rule.waitForServer(server) { chat.settings[key] == value }
            settle() // the app takes the answer before the next tap
        }
        // The wallpaper: a picked picture, confirmed, uploaded and saved as the chat background.
        val picked = java.io.File(rule.activity.cacheDir, "wallpaper.png").apply { writeBytes(PNG) }
        click("选择壁纸")
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor("设为聊天壁纸")
        click("保存壁纸")
        // The saved background URL lies under the server's files path, and the screen then shows
        // it after 当前：.
        rule.waitForServer(server) { chat.settings["chat_background"].toString().contains("/files/") }
        waitFor("当前：${synchronized(server) { chat.settings["chat_background"] }}")
        click("返回")
        send("今天好累")
        // With voice frequency left at always, the next reply comes as a voice note with a play
        // button.
        waitFor("播放语音")
    }

    /** J6: a voice call from the chat: one spoken turn (a tone, then silence) is recognized and answered; silence then brings the character's follow-up; hanging up bills it; with no call time left the next call does not start. */
    @Test
    fun voiceCallOneSpokenTurnAnsweredAndBilled() {
        val phone = "13800138006"
        // The microphone hears 1.2 s of a loud tone, then silence: the VAD stand-in ends the turn on the silence.
        var samples = 0
        // samples counts across reads, so the tone ends after 19,200 samples in total, however the
        // reads are sized.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(buf: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // 19,200 samples at 16,000 a second make the 1.2 s of tone. Eight samples at
                    // +6000, then eight at −6000, form a loud square wave, and the zeros after it
                    // are the silence.
                    for (i in 0 until size) buf[offset + i] = if (samples++ < 19_200) (if (i % 16 < 8) 6000 else -6000).toShort() else 0
                    return size
                }
            }
        }
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = signInAndOpenChat(phone)
        click("语音通话")
        waitFor("通话中", 30_000)
        // The spoken turn: the stand-in recognizes the recording and the character's answer shows on the call screen.
        val spoken = { synchronized(server) { chat.messages.lastOrNull { it["sender_type"] == "user" && it["content"] != "你好，听得到吗？" } } }
        // Small steps until the recording is in: larger ones would run the call's silence timer ahead of the microphone.
        rule.waitUntil(30_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); spoken() != null }
        // Returns the message after the given one in the server's list, but only once its content
        // shows on screen.
        val shownAfter = { message: Map<String, Any?>? ->
            val next = synchronized(server) { chat.messages.getOrNull(chat.messages.indexOf(message) + 1) }
            next?.takeIf { rule.onAllNodes(hasText(it["content"] as String, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
        // Set inside the wait so the follow-up check can start from the reply that was shown.
        var reply: Map<String, Any?>? = null
        rule.waitUntil(30_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            reply = shownAfter(spoken())
            reply != null
        }
        assertTrue(spoken()!!["content"].toString().isNotBlank())
        // Silence after the answer: the character follows up on its own.
        rule.waitUntil(30_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); shownAfter(reply) != null }
        // Hanging up settles the bill on the stand-in and shows it.
        click("挂断")
        waitFor("通话已结束", 30_000)
        val left = server.account(phone)!!.callSeconds
        // Some call time was billed, leaving under 300 seconds.
        assertTrue(left < 300)
        // Shown as minutes and seconds: 287 seconds left reads 04:47.
        waitFor("剩余通话时长 %02d:%02d".format(left / 60, left % 60))
        // With no call time left the next call does not start: the app offers candy or a card; ending there bills nothing.
        synchronized(server) { server.account(phone)!!.callSeconds = 0 }
        click("返回聊天")
        waitFor("语音通话")
        click("语音通话")
        waitFor("通话时长不足")
        click("结束通话")
        // The ended attempt bills 00:00, and the candy stays at 100.
        waitFor("计费 00:00")
        assertEquals(100, server.account(phone)!!.candy)
    }

    /** J7: with the phone flag on, the character's phone opens and a diary entry is unlocked for 30 candy; short of candy, the top-up shows. */
    @Test
    fun phoneOpensAndADiaryEntryIsUnlockedForCandy() {
        // Turns on the server's phone feature flag before sign-in.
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
        // 100 − 30 = 70.
        assertEquals(70, server.account(phone)!!.candy)
        // With 10 candy left, the chat's unlock (30) is refused and the quick top-up shows.
        synchronized(server) { server.account(phone)!!.candy = 10 }
        click("返回桌面")
        click("打开聊天")
        waitFor("解锁你（30糖果）")
        click("解锁你（30糖果）")
        waitFor("确认解锁")
        click("确认解锁")
        // The refusal shows the balance of 10.
        waitFor("当前糖果：10")
    }
}
