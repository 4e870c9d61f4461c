/*
 * Launches MainActivity against a MoodlyStubServer and asks the activity's ViewModelProvider for
 * each listed view model. It checks that every one can be created and comes back with exactly the
 * requested class. The server runs from before the test until after it.
 */
package com.meldabex.moodly

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.meldabex.moodly.stubserver.MoodlyStubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The application as it starts: its Hilt component builds, and every view model in the Hilt map comes from it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MoodlyApplication::class)
class AppStartTest {
    companion object {
        private lateinit var server: MoodlyStubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = MoodlyStubServer().start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    @Test
    fun everyViewModelInTheHiltMapIsCreatedThroughTheAppComponent() {
        // Class names relative to com.meldabex.moodly.ui, kept in the order the assertion compares
        // them.
        val names = listOf(
            "auth.AuthViewModel", "auth.SplashViewModel", "auth.StartupStrategyRefreshViewModel", "candy.CandyViewModel",
            "chat.ChatDetailViewModel", "chat.ChatSettingsViewModel", "chat.ChatViewModel", "chat.VoiceCallMockViewModel",
            "checkin.CheckInViewModel", "customrole.CustomRoleFlowViewModel", "membership.MembershipPreloadViewModel",
            "membership.MembershipViewModel", "moments.CharacterMomentsViewModel", "moments.MomentComposeViewModel",
            "moments.MomentDetailViewModel", "moments.MomentsFeedViewModel", "moments.MomentsNotificationsViewModel",
            "phone.PhoneViewModel", "profile.FeedbackViewModel", "profile.ProfileViewModel", "screens.CharacterShareViewModel",
            "screens.H5BridgeViewModel", "screens.RoleDetailViewModel", "screens.RoleListViewModel",
            "taskcenter.TaskCenterViewModel", "voice.VoiceLibraryViewModel", "wechat.WeChatMpBindingViewModel",
            "youth.YouthModeViewModel",
        )
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val created = names.map { name ->
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName("com.meldabex.moodly.ui.$name") as Class<ViewModel>
                    // The provider creates the view model through the activity's default factory,
                    // or throws when it cannot.
                    ViewModelProvider(activity)[type]::class.java.name
                }
                // Compares full names in order, so a missing, renamed or substituted class shows
                // up in the diff.
                assertEquals(names.map { "com.meldabex.moodly.ui.$it" }, created)
            }
        }
    }
}
