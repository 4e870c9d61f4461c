/*
 * Drives MainActivity under Robolectric with native graphics, from the first screen to the chat
 * list, against a MoodlyStubServer that the companion starts once before the class and closes
 * after it. The single test waits for each screen's text and acts on it through semantics actions.
 * It reads the SMS code straight from the server's state and saves a PNG of the window at four
 * points through screenshot. Once home shows, it seeds a stored crash in shared preferences and
 * checks that the crash reporter uploads the crash and clears the record.
 */
package com.meldabex.moodly

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.meldabex.moodly.stubserver.MoodlyStubServer
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app from its start, as a user goes: privacy consent on the splash, phone sign-in with the code the stand-in
 * server sent, then the home chat list. It is also the start command (README): each screen is saved under
 * target/screenshots.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchAndSignInTest {
    /**
     * The server lives in the companion, so one instance, with its accounts and codes, serves
     * every test in the class.
     */
    companion object {
        private lateinit var server: MoodlyStubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = MoodlyStubServer().start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    /**
     * Launches MainActivity before each test; the get: target puts the annotation on the getter,
     * where JUnit looks for rules.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for idle so the frame shows the last action, then draws the decor view into a bitmap
     * of its own size: about 720 by 1280 pixels for the 360dp by 640dp xhdpi qualifiers, at
     * density 2.
     */
    private fun screenshot(name: String) {
        rule.waitForIdle()
        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Views are drawn on the UI thread; the filled bitmap is written out afterwards on the
        // test thread.
        rule.runOnUiThread {
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            // A dialog has a window of its own: draw it over the screen, centred.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
                canvas.drawColor(0x66000000)
                // The dialog is centred: on a 720 px wide screen, a 600 px wide dialog shifts
                // right by 60 px, and heights are handled the same way.
                canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
        }
        // Missing folders are created; a file with the same name is overwritten, and quality 100
        // has no effect on lossless PNG.
        File("target/screenshots/$name.png").apply { parentFile?.mkdirs() }.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * Matches by substring and fails after 15 seconds; each step waits on this before acting, so
     * the screen's loads have landed.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)

    @Test
    fun acceptPrivacySignInWithTheServersCodeAndSeeTheChatList() {
        // The same string is typed in and used as the key for the server's SMS code lookup below,
        // so the two must match.
        val phone = "13800138000"
        waitFor("隐私政策与用户协议")
        screenshot("1-privacy")
        // onNodeWithText matches the whole text, so this finds 同意 and not 同意并继续; it fails if two
        // nodes carry exactly 同意.
        rule.onNodeWithText("同意").performSemanticsAction(SemanticsActions.OnClick)

        waitFor("手机号登录")
        rule.onNodeWithText("手机号").performTextInput(phone)
        screenshot("2-login")
        rule.onNodeWithText("获取验证码").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("同意并继续")
        rule.onNodeWithText("同意并继续").performSemanticsAction(SemanticsActions.OnClick)

        waitFor("验证码已发送至")
        // The code is read from the server's state; !! fails the test here if the server holds no
        // code for this number.
        val code = server.smsCode(phone)!!
        println("SMS code for $phone: $code")
        rule.onNodeWithText("验证码").performTextInput(code)
        screenshot("3-code")
        rule.onNodeWithText("登录").performSemanticsAction(SemanticsActions.OnClick)

        waitFor("消息")
        waitFor("Moodly小助手") // the official assistant's row heads the chat list
        screenshot("4-home")

        // A crash the last run stored is uploaded when the crash reporter is installed at the next start.
        val app = rule.activity.application as MoodlyApplication
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the record exists before
        // install reads it.
        app.getSharedPreferences("moodly_crash_reporter", 0).edit()
            .putString("log_id", "crash-1").putString("exception_class", "java.lang.IllegalStateException").commit()
        app.crashReporter.install()
        // The stored crash is cleared once the upload succeeded.
        rule.waitUntil(10_000) { app.getSharedPreferences("moodly_crash_reporter", 0).getString("log_id", null) == null }
        // The server log must hold a line with this prefix, which shows the upload reached the
        // server and the record was not just dropped.
        assertTrue(server.log.any { it.startsWith("client-log error crash") })
    }
}
