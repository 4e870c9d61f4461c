/*
 * Holds shared helpers for the app's UI tests, plus the membership, candy and task-center
 * journeys. waitForServer, signInFromStart, answerFilePicker and paidOrder extend the Compose rule
 * and MoodlyStubServer so other test classes in the module can reuse them. MoneyJobsTest starts
 * one server for the class and signs a different phone number in through the UI in each test, so
 * accounts never collide. The tests then drive the screens and check the server's accounts, orders
 * and log, reading its shared maps under the server's lock. Payment never completes under test, so
 * a paid order comes only from paidOrder.
 */
package com.meldabex.moodly

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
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

/**
 * Waits until [condition] holds on the stand-in's state, read under its lock (its threads write it); the main
 * looper runs on meanwhile, so the app's replies to its own requests land.
 */
internal fun AndroidComposeTestRule<*, *>.waitForServer(server: MoodlyStubServer, condition: () -> Boolean) =
    waitUntil(15_000) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); synchronized(server) { condition() } }

/** Signs [phone] in from the splash through the SMS code, as LaunchAndSignInTest does, and waits for home. */
@OptIn(ExperimentalTestApi::class)
internal fun AndroidComposeTestRule<*, *>.signInFromStart(server: MoodlyStubServer, phone: String) {
    // Substring match with a 15 second limit; each step below waits on the next screen's text
    // before acting.
    fun waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)
    waitFor("隐私政策与用户协议")
    onNodeWithText("同意").performSemanticsAction(SemanticsActions.OnClick)
    waitFor("手机号登录")
    onNodeWithText("手机号").performTextInput(phone)
    onNodeWithText("获取验证码").performSemanticsAction(SemanticsActions.OnClick)
    waitFor("同意并继续")
    onNodeWithText("同意并继续").performSemanticsAction(SemanticsActions.OnClick)
    waitFor("验证码已发送至")
    // Fails with a NullPointerException if the server holds no code for phone.
    onNodeWithText("验证码").performTextInput(server.smsCode(phone)!!)
    onNodeWithText("登录").performSemanticsAction(SemanticsActions.OnClick)
    // Returns as soon as 消息 shows, which callers take as the home screen.
    waitFor("消息")
}

/** Answers the system file picker the screen just opened (GetContent) with [file], as a user picking it would. */
internal fun AndroidComposeTestRule<*, *>.answerFilePicker(file: File) {
    // Idling first lets the click that opened the picker finish, so its launch is recorded before
    // it is read.
    waitForIdle()
    val shadow = shadowOf(activity as Activity)
    // Taking the next started-for-result activity removes it from Robolectric's queue, so each
    // picker is answered once; an empty queue fails with an error.
    val request = shadow.nextStartedActivityForResult ?: error("no picker was opened")
    shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/**
 * Creates an order for [phone] on the stand-in's own order route (as a client of the payment's sign-up would) and marks
 * it paid, as only a test may. Returns the order id.
 */
internal fun MoodlyStubServer.paidOrder(phone: String, path: String, vararg body: Pair<String, Any?>): String {
    // signIn(phone).first serves as the bearer token; the pairs become a JSON object, for example
    // "plan_id" to "vip_month" gives {"plan_id":"vip_month"}.
    val request = Request.Builder().url("$baseUrl/$path").header("Authorization", "Bearer ${signIn(phone).first}")
        .post(Gson().toJson(mapOf(*body)).toRequestBody("application/json".toMediaType())).build()
    // A blocking call on the test thread; the reply must be a JSON object with data.order_id, or
    // parsing throws and the test fails.
    val reply = OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    // The order is marked paid directly on the server, after it exists, so the app sees it as paid
    // on its next load.
    return reply.getAsJsonObject("data").get("order_id").asString.also { markOrderPaid(it) }
}

/** J14–J16 from the start: membership, candy wallet and rewards, against the stand-in server. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class MoneyJobsTest {
    /**
     * One server per class, so tests share its state; each test therefore signs in its own phone
     * number.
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

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 15_000)
    /**
     * Clicks the first node whose whole text equals text; a failed scroll is ignored because
     * performScrollTo throws when no scrollable ancestor exists.
     */
    private fun click(text: String) {
        val node = rule.onAllNodesWithText(text).onFirst()
        runCatching { node.performScrollTo() }
        node.performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun choosePlanAndPayLeavesTheOrderUnpaid() {
        rule.signInFromStart(server, "13800138014")
        click("我的")
        waitFor("会员中心")
        click("会员中心")
        waitFor("季卡")
        click("季卡")
        click("微信")
        click("立即开通")
        // Waits until the server's log shows the quarterly order as created and unpaid, which
        // proves the app reached the order route.
        rule.waitForServer(server) { server.log.any { it.contains("created for vip vip_quarter, unpaid") } }
        // No WeChat client under test: the payment does not happen, the screen says so and the order stays unpaid.
        waitFor("支付未完成")
        waitFor("当前未开通会员")
        // all is true on an empty list, so this check alone would pass with no order; the log wait
        // above shows that one exists.
        assertTrue(synchronized(server) { server.orders.values.filter { it.uid == server.account("13800138014")!!.uid }.all { it.paidAt == null } })
    }

    @Test
    fun cancelAutoRenewFromTheMembershipCenter() {
        val phone = "13800138018"
        rule.signInFromStart(server, phone)
        // This app signs no auto-renew agreement itself: it is signed through the stand-in's pay-and-sign route and paid by the test.
        server.paidOrder(phone, "v1/vip/subscriptions/alipay/pay-and-sign", "plan_id" to "vip_month")
        click("我的")
        waitFor("会员中心")
        click("会员中心")
        waitFor("自动续费已开启")
        // The center's own status loads land before the cancel (a late one would show the old status again).
        repeat(10) { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        click("关闭自动续费")
        // Polls, advancing the looper, until no node contains the old status; onAllNodes is used
        // because an absent node is expected.
        rule.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            rule.onAllNodesWithText("自动续费已开启", substring = true).fetchSemanticsNodes().isEmpty()
        }
        // Read after the screen changed, so the server has handled the cancel by then.
        assertFalse(server.account(phone)!!.autoRenew)
        assertEquals("cancelled", server.account(phone)!!.agreementStatus)
        waitFor("当前会员：VIP")   // the membership itself runs on to its end
    }

    @Test
    fun candyWalletUnpaidOrderRewardedVideoAndTransactions() {
        rule.signInFromStart(server, "13800138015")
        click("我的")
        waitFor("我的糖果")
        click("我的糖果")
        // A new account starts with 100 candy, which the check-in test's 110 after a 10-candy
        // check-in also relies on.
        waitFor("糖果余额：100")
        click("300 糖果")
        click("微信")
        // onNode needs exactly one toggleable node on screen and fails on none or several.
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        click("立即购买")
        waitFor("支付未完成")
        rule.waitForServer(server) { server.log.any { it.contains("created for candy candy_300, unpaid") } }
        assertTrue(synchronized(server) { server.orders.values.filter { it.uid == server.account("13800138015")!!.uid }.all { it.paidAt == null } })
        // The rewarded video through the TopOn stand-in: the server credits the reward and the balance shows it.
        waitFor("看视频")
        click("看视频")
        // The video reward adds 20: the balance of 100 becomes 120.
        waitFor("糖果余额：120")
        click("交易记录")
        waitFor("看视频奖励")
        click("支出")
        // Under 支出 the reward row must disappear; the wait fails after 10 seconds if it stays.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("看视频奖励").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun checkInOnceADayAndRedeemAFriendsInviteCodeNotOnesOwn() {
        val phone = "13800138016"
        // The friend is signed in on the server directly, so account(...) below returns it and its
        // invite code can be redeemed.
        server.signIn("13800138017")
        val friend = server.account("13800138017")!!
        rule.signInFromStart(server, phone)
        click("我的")
        waitFor("任务中心")
        click("任务中心")
        waitFor("签到领 10 糖果")
        click("签到领 10 糖果")
        waitFor("今日已签到")
        // Check-in works once a day: the button stays disabled after use.
        rule.onNodeWithText("今日已签到").assertIsNotEnabled()
        // 100 starting candy plus the 10-candy check-in gives 110.
        assertEquals(110, server.account(phone)!!.candy)

        waitFor("填写好友邀请码，得 100 糖果")
        click("填写邀请码")
        waitFor("立即填写")
        // The user's own code must be refused with a dialog and no candy change.
        rule.onNodeWithText("邀请码").performTextInput(server.account(phone)!!.inviteCode)
        click("立即填写")
        waitFor("不能使用自己的邀请码")
        click("知道了")
        // Clears the field first, because performTextInput adds to the existing text.
        rule.onNodeWithText("邀请码").performTextClearance()
        rule.onNodeWithText("邀请码").performTextInput(friend.inviteCode)
        click("立即填写")
        // Waits until the server links the user to the friend; the reward then gives 110 plus 100,
        // which is 210.
        rule.waitForServer(server) { server.account(phone)!!.invitedBy == friend.uid }
        assertEquals(210, server.account(phone)!!.candy)
    }

    @Test
    fun submitATaskProofScreenshotForReview() {
        val phone = "13800138019"
        rule.signInFromStart(server, phone)
        click("我的")
        waitFor("任务中心")
        click("任务中心")
        waitFor("关注官方账号")
        click("上传截图")
        // The picker is answered with a temporary file holding the PNG bytes; the file is deleted
        // when the JVM exits.
        rule.answerFilePicker(File.createTempFile("proof", ".png").apply { writeBytes(PNG); deleteOnExit() })
        // The task then shows one submission in the pending state, and a toast confirms it.
        waitFor("提交 1")
        waitFor("pending")
        assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast())
        assertEquals(100, server.account(phone)!!.candy)   // no reward before the review
    }
}
