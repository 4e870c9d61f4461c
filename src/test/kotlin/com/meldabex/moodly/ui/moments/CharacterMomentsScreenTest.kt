/*
 * Renders CharacterMomentsScreen with a CharacterMomentsViewModel over MomentsRepositoryImpl,
 * after signing in on MoodlyStubServer and saving the tokens that AuthTokenInterceptor reads. The
 * order-0 rule registers ComponentActivity with Robolectric's package manager so the order-1
 * compose rule can start it. awaitText runs the main looper and Compose until a text appears. The
 * test then checks the moment count, likes the moment, and opens it, checking both the click
 * callback and MomentDetailSeedStore.
 */
package com.meldabex.moodly.ui.moments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.network.AuthTokenInterceptor
import com.meldabex.moodly.data.network.MomentsApiService
import com.meldabex.moodly.data.repository.MomentsRepositoryImpl
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.stubserver.MoodlyStubServer
import okhttp3.OkHttpClient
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

/** One character's moments against the stand-in server: profile, like, and opening a moment. */
@RunWith(RobolectricTestRunner::class)
class CharacterMomentsScreenTest {
    /**
     * Order 0 makes this rule run before the compose rule launches its activity.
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

    private val server = MoodlyStubServer().start()

    @After fun stop() { server.close() }

    private fun awaitText(text: String) {
        val end = System.currentTimeMillis() + 10_000
        // onAllNodesWithText with fetchSemanticsNodes returns an empty list instead of failing
        // while the text is still missing. Each pass runs the looper, waits for Compose to go idle
        // and sleeps, until the ten-second check throws.
        while (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $text" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    @Test
    fun showsTheCharactersMomentsLikesOneAndOpensIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = AuthTokenStore(context, YouthModeStore(context))
        val (access, refresh) = server.signIn("13800000011")
        tokens.saveAuthBlocking(access, refresh, false)
        // The client only adds AuthTokenInterceptor, so calls here carry the saved access token
        // with no refresh path.
        val retrofit = Retrofit.Builder().baseUrl(server.baseUrl + "/")
            .client(OkHttpClient.Builder().addInterceptor(AuthTokenInterceptor(tokens, context)).build())
            .addConverterFactory(GsonConverterFactory.create()).build()
        val viewModel = CharacterMomentsViewModel(
            MomentsRepositoryImpl(retrofit.create(MomentsApiService::class.java)),
            SavedStateHandle(mapOf("characterId" to "c_luting")),
        )
        val opened = mutableListOf<String>()
        compose.setContent {
            CharacterMomentsScreen(characterId = "c_luting", onBack = {}, onMomentClick = { opened += it }, viewModel = viewModel)
        }
        awaitText("熬完大图从教室出来，天刚好亮了。")
        compose.onNodeWithText("1 条动态").assertExists()

        // Tapping the like label with count 0 must turn it into the liked label with count 1,
        // which shows the like reached the server and came back in state.
        compose.onNodeWithText("赞 0").performClick()
        awaitText("已赞 1")

        compose.onNodeWithText("熬完大图从教室出来，天刚好亮了。").performClick()
        // single() also checks that exactly one moment was loaded.
        val momentId = viewModel.uiState.value.moments.single().momentId
        assertEquals(listOf(momentId), opened)
        // The detail screen starts from the moment handed over on the way.
        assertEquals(momentId, MomentDetailSeedStore.consume(momentId)?.momentId)
    }
}
