/*
 * Renders the chat detail destination: it URL-decodes the chatId argument, reads six
 * voice-call-ended values from the back stack entry's saved state as Compose state, and passes
 * them to ChatDetailScreen together with navigation callbacks. Each callback turns a screen action
 * into a route on the shared NavHostController. A final callback deletes those saved-state keys
 * once the screen has used the call result.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.ChatDetailScreen

/**
 * Holds the NavHostController and an optional shared AuthViewModel, and is used as the composable
 * content of a destination, receiving the animation scope and the back stack entry.
 */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x39(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // When the argument is absent the composable returns at once and draws nothing; Uri.decode
        // reverses percent-encoding, so "a%20b" becomes "a b".
        val chatId = entry.arguments?.getString("chatId")?.let { Uri.decode(it) } ?: return

        // Result of a finished voice call, handed back through the saved state handle
        val voiceCallEndedEventId = entry.savedStateHandle
            .getStateFlow("voice_call_ended_event_id", "").collectAsState().value
        // Each numeric key defaults to 0 until another destination writes it, and collectAsState
        // recomposes this screen when a value arrives.
        val voiceCallEndedDurationSeconds = entry.savedStateHandle
            .getStateFlow("voice_call_ended_duration_seconds", 0).collectAsState().value
        val voiceCallEndedChargedSeconds = entry.savedStateHandle
            .getStateFlow("voice_call_ended_charged_seconds", 0).collectAsState().value
        val voiceCallEndedBalanceSeconds = entry.savedStateHandle
            .getStateFlow("voice_call_ended_balance_seconds", 0).collectAsState().value
        val voiceCallEndedCandyCharged = entry.savedStateHandle
            .getStateFlow("voice_call_ended_candy_charged", 0).collectAsState().value
        val voiceCallEndedPaymentSource = entry.savedStateHandle
            .getStateFlow("voice_call_ended_payment_source", "").collectAsState().value

        // Arguments before authViewModel are positional, so their order must match
        // ChatDetailScreen's parameter order exactly, and swapping two lambdas of the same shape
        // would still compile. The voice call route always uses this screen's chatId, whatever
        // roleName or availableSeconds the screen supplies. For the subscription callback, a
        // tierId of "gold" opens SubscriptionTier("gold", source), while a null or blank tierId
        // opens Subscription(source).
        ChatDetailScreen(
            chatId,
            { navController.popBackStack() },
            { navController.navigate(Screen.ChatSettings.createRoute(chatId)) },
            { roleId ->
                navController.navigate(Screen.RoleDetail.createRoute(roleId, "share"))
            },
            { roleId, roleName, roleAvatarUrl ->
                navController.navigate(
                    Screen.WeChatMpBinding.createRoute(roleId, roleName, roleAvatarUrl)
                )
            },
            { roleId, roleName, roleAvatarUrl ->
                navController.navigate(
                    Screen.WeChatAccessMembership.createRoute(roleId, roleName, roleAvatarUrl)
                )
            },
            { roleName, roleAvatarUrl, availableSeconds, autoStart ->
                navController.navigate(
                    Screen.VoiceCallMock.createRoute(
                        chatId,
                        roleName,
                        roleAvatarUrl,
                        availableSeconds,
                        autoStart
                    )
                )
            },
            { source, tierId ->
                // Falls back to the general subscription page when no tier is given
                navController.navigate(
                    (if (!tierId.isNullOrBlank()) Screen.SubscriptionTier.createRoute(tierId, source) else null)
                        ?: Screen.Subscription.createRoute(source)
                )
            },
            { source ->
                navigateToCandyWalletOrSubscription(navController, source)
            },
            {
                // The check-in flag decides the target: when enabled, the user goes to the task
                // center; otherwise the user goes to the subscription page tagged with the
                // "chat_quick_candy" source.
                if (AppFeatureFlags.checkInEntryEnabled) {
                    navController.navigate(Screen.TaskCenter.route)
                } else {
                    navController.navigate(Screen.Subscription.createRoute("chat_quick_candy"))
                }
            },
            { route, params ->
                openH5NativeRoute(navController, route, params)
            },
            { title, url, entryId ->
                navController.navigate(
                    Screen.LegalWebView.createRoute(
                        title,
                        url,
                        "official_account",
                        entryId
                    )
                )
            },
            voiceCallEndedEventId,
            voiceCallEndedDurationSeconds,
            voiceCallEndedChargedSeconds,
            voiceCallEndedBalanceSeconds,
            voiceCallEndedCandyCharged,
            voiceCallEndedPaymentSource,
            {
                // Removes all six keys written for a finished call, so the same result is not left
                // in the entry's saved state after the screen has handled it.
                entry.savedStateHandle.remove<String>("voice_call_ended_event_id")
                entry.savedStateHandle.remove<Int>("voice_call_ended_duration_seconds")
                entry.savedStateHandle.remove<Int>("voice_call_ended_charged_seconds")
                entry.savedStateHandle.remove<Int>("voice_call_ended_balance_seconds")
                entry.savedStateHandle.remove<Int>("voice_call_ended_candy_charged")
                entry.savedStateHandle.remove<String>("voice_call_ended_payment_source")
            },
            authViewModel = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        )
    }
}
