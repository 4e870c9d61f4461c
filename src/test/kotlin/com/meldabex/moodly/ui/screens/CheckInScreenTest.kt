/*
 * Runs CheckInScreen against a real CheckInViewModel whose repositories talk through Retrofit and
 * Gson to a MockWebServer on the loopback address. The dispatcher answers by path and keeps the
 * fake server's state. The first /v1/check-in/do call flips checkedIn, after which /info reports
 * the day as checked in with a balance of 150 instead of 100, and each redeem body is stored.
 * Because answers come over real HTTP on other threads, the test polls the semantics tree with
 * waitForText and waitUntil instead of asserting at once.
 */
package com.meldabex.moodly.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.network.CheckInApiService
import com.meldabex.moodly.data.network.UserApiService
import com.meldabex.moodly.data.repository.CheckInRepositoryImpl
import com.meldabex.moodly.data.repository.UserRepositoryImpl
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.ui.checkin.CheckInViewModel
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class CheckInScreenTest {
    /**
     * Runs first (order 0), so the activity the compose rule launches is resolvable in
     * Robolectric's package manager.
     */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val component = ComponentName(context, ComponentActivity::class.java)
            shadowOf(context.packageManager).addActivityIfNotPresent(component)
            shadowOf(context.packageManager).addIntentFilterForActivity(
                component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Raw bodies of redeem requests, in arrival order.
     */
    private val redeemed = mutableListOf<String>()
    /**
     * Read each time /info builds its JSON, so a fetch after check-in sees today_checked_in true
     * and balance 150.
     */
    private var checkedIn = false
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Any path not listed gets a bare 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/v1/check-in/info" -> ok(
                    """{"today_checked_in":$checkedIn,"current_cycle_day":2,"streak_days":1,"today_reward":50,"candy_balance":${if (checkedIn) 150 else 100}}""",
                )
                "/v1/check-in/do" -> {
                    checkedIn = true
                    ok("""{"reward_candy":50,"new_balance":150,"streak_days":2,"current_cycle_day":2}""")
                }
                "/v1/invite-code/redeem" -> {
                    redeemed += request.body.readUtf8()
                    ok("""{"redeemer_reward_candy":0}""")
                }
                "/v1/user/profile" -> MockResponse().setBody("""{"id":"u1","nickname":"小林","invite_code":"MYCODE"}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Port 0 lets the OS pick a free port. Starting at construction means server.url is usable
        // when viewModel() runs.
        start(InetAddress.getLoopbackAddress(), 0)
    }

    /**
     * Wraps a data payload in the envelope with code 0 and an empty msg.
     */
    private fun ok(data: String) = MockResponse().setBody("""{"code":0,"msg":"","data":$data}""")

    @After
    fun stop() = server.shutdown()

    /**
     * Both API services share one Retrofit instance pointed at the mock server's root. The user
     * repository also gets a real AuthTokenStore on the Robolectric context.
     */
    private fun viewModel(): CheckInViewModel {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        return CheckInViewModel(
            CheckInRepositoryImpl(retrofit.create(CheckInApiService::class.java)),
            UserRepositoryImpl(retrofit.create(UserApiService::class.java), AuthTokenStore(context, YouthModeStore(context))),
            CurrentUserProvider(),
        )
    }

    /**
     * Polls for up to 5 s for any node containing the text as a substring, so labels with
     * surrounding text still match.
     */
    private fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun checkInUpdatesBalanceAndLocksTheButtonAndInviteCodeIsRedeemed() {
        var wallet = 0
        compose.setContent { CheckInScreen(onBack = {}, onGoWallet = { wallet++ }, viewModel = viewModel()) }

        // 100 is the balance /info reports before any check-in.
        waitForText("糖果余额：100")
        waitForText("我的邀请码：MYCODE")
        // After this click, /do flips checkedIn. The screen is then expected to show the locked
        // label and the new balance of 150.
        compose.onNodeWithText("立即签到").performClick()
        waitForText("今日已签到")
        waitForText("糖果余额：150")

        // The code is typed lower-case with spaces on both sides.
        compose.onNodeWithText("邀请码").performScrollTo().performTextInput(" abc12 ")
        compose.onNodeWithText("立即填写").performScrollTo().performClick()
        // The redeem request is sent off the test thread, so the test waits for the dispatcher to
        // record it.
        compose.waitUntil(5_000) { redeemed.isNotEmpty() }
        // The sent body must hold the code trimmed and upper-cased, "ABC12", not the typed " abc12
        // ".
        assertEquals(true, redeemed.single().contains("ABC12"))

        // The wallet callback runs synchronously on the click, so it can be checked right away.
        compose.onNodeWithText("去钱包").performScrollTo().performClick()
        assertEquals(1, wallet)
    }
}
