/*
 * Checks TaskCenterScreen against a MockWebServer whose dispatcher serves three paths: the task
 * center payload, the check-in action and the user profile. Every other path gets 404. A
 * TaskCenterViewModel is assembled from real Retrofit-backed repositories pointed at that server,
 * with no auth interceptor. The shared checkedIn flag links the routes: it starts false, the
 * check-in route sets it, and each later task-center reply reports today_checked_in from it. The
 * test clicks through check-in, a web task and the invite-code entry, checking the callbacks it
 * hands to the screen.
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
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.ads.AdTelemetry
import com.meldabex.moodly.ads.RewardedAdCoordinator
import com.meldabex.moodly.ads.TopOnAdGateway
import com.meldabex.moodly.core.CurrentUserProvider
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.network.AnalyticsApiService
import com.meldabex.moodly.data.network.CheckInApiService
import com.meldabex.moodly.data.network.StartupStrategyApiService
import com.meldabex.moodly.data.network.TaskCenterApiService
import com.meldabex.moodly.data.network.UserApiService
import com.meldabex.moodly.data.repository.CheckInRepositoryImpl
import com.meldabex.moodly.data.repository.StartupStrategyRepositoryImpl
import com.meldabex.moodly.data.repository.TaskCenterRepositoryImpl
import com.meldabex.moodly.data.repository.UserRepositoryImpl
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.integration.analytics.UmengInitializer
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel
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
class TaskCenterScreenTest {
    /**
     * Makes ComponentActivity resolvable, with a launcher filter, before the compose rule at order
     * 1 launches it. Robolectric cannot start an activity its package manager does not know.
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
     * Read each time the task-center route builds its reply, so the same request made after a
     * check-in reports true.
     */
    private var checkedIn = false
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // The query string is cut off before matching, so /v1/task-center?x=1 still reaches
            // its route, and a null path falls through to 404. Task center and check-in replies
            // are wrapped by ok(), while the profile body goes out without that envelope.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path?.substringBefore('?')) {
                "/v1/task-center" -> ok(
                    """{"invite_code":"MYCODE","check_in":{"today_checked_in":$checkedIn,"current_cycle_day":1,"today_reward":40},
                       "tasks":[{"task_id":"t1","type":"web","title":"春日活动","reward_candy":20,"button_text":"去看看",
                                 "h5_url":"https://activity.example/spring"}]}""",
                )
                "/v1/check-in/do" -> {
                    checkedIn = true
                    ok("""{"reward_candy":40,"new_balance":140,"streak_days":1,"current_cycle_day":1}""")
                }
                "/v1/user/profile" -> MockResponse().setBody("""{"id":"u1","nickname":"小林"}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Port 0 lets the system pick a free loopback port. Starting inside apply means
        // server.url() works as soon as the field exists.
        start(InetAddress.getLoopbackAddress(), 0)
    }

    /**
     * Wraps data in the success envelope; for example, data {"a":1} goes out as
     * {"code":0,"msg":"","data":{"a":1}}.
     */
    private fun ok(data: String) = MockResponse().setBody("""{"code":0,"msg":"","data":$data}""")

    @After
    fun stop() = server.shutdown()

    /**
     * Builds the view model and all its repositories over one Retrofit client. The analytics
     * tracker shares that client, so any analytics call lands on this server and gets the
     * dispatcher's 404 unless its path is one of the three routes.
     */
    private fun viewModel(): TaskCenterViewModel {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        val tokenStore = AuthTokenStore(context, YouthModeStore(context))
        val taskCenterRepository = TaskCenterRepositoryImpl(retrofit.create(TaskCenterApiService::class.java))
        val tracker = AnalyticsTracker(context, tokenStore, UmengInitializer(context, tokenStore), retrofit.create(AnalyticsApiService::class.java))
        return TaskCenterViewModel(
            CheckInRepositoryImpl(retrofit.create(CheckInApiService::class.java)),
            UserRepositoryImpl(retrofit.create(UserApiService::class.java), tokenStore),
            StartupStrategyRepositoryImpl(retrofit.create(StartupStrategyApiService::class.java)),
            taskCenterRepository,
            CurrentUserProvider(),
            RewardedAdCoordinator(taskCenterRepository, TopOnAdGateway(), AdTelemetry(tracker)),
        )
    }

    /**
     * compose.waitUntil polls for up to 5 s and throws if no node contains the text by then.
     */
    private fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun checkInLocksTheButtonWebTaskOpensItsPageAndInviteEntryOpens() {
        // Each web-task open is recorded as title, URL and activity id.
        val opened = mutableListOf<Triple<String, String, String?>>()
        var inviteOpened = 0
        compose.setContent {
            TaskCenterScreen(
                onBack = {},
                onOpenInviteCode = { inviteOpened++ },
                onOpenLegal = { title, url, activityId -> opened += Triple(title, url, activityId) },
                viewModel = viewModel(),
            )
        }

        // The invite line only appears once the first task-center reply has been rendered.
        waitForText("我的邀请码：MYCODE")
        // The label carries today_reward (40) from that first reply. The click posts check-in,
        // which sets checkedIn, and the next wait needs 今日已签到 on screen.
        compose.onNodeWithText("签到领 40 糖果").performClick()
        waitForText("今日已签到")

        // performScrollTo brings the row into view before the click, since it may sit below the
        // visible area.
        compose.onNodeWithText("去看看").performScrollTo().performClick()
        assertEquals(listOf(Triple("春日活动", "https://activity.example/spring?activityId=t1", "t1")), opened)

        // The invite entry may also be off screen; one click must call onOpenInviteCode exactly
        // once.
        compose.onNodeWithText("填写邀请码").performScrollTo().performClick()
        assertEquals(1, inviteOpened)
    }
}
