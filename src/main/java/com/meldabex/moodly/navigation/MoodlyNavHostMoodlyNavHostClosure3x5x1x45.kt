/*
 * Draws the voice call screen for one navigation destination. It reads the chat id, role name,
 * avatar URL, candy balance and VIP flag from the back stack entry's arguments, URL-decodes the
 * strings, and passes them all to VoiceCallMockScreen. When a call ends, its summary is written
 * into the previous entry's saved state. The rate-card action goes to a wallet or subscription
 * screen, chosen with the VIP flag.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.VoiceCallMockScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x45(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        composableScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val args = entry.arguments
        val cidEnc = args?.getString("chatId")
        val cid = cidEnc?.let(Uri::decode)
        val rnEnc = entry.arguments?.getString("roleName")
        val rn =
            rnEnc?.let(Uri::decode) ?: ""
        val rauEnc = entry.arguments?.getString("roleAvatarUrl")
        val rau =
            rauEnc?.let(Uri::decode) ?: ""
        // Bundle.getInt gives 0 for a missing key, so this 0 fallback only matters when the entry
        // has no arguments at all. The false fallback for the VIP flag works the same way.
        val candyBal = entry.arguments?.getInt("candyBalance") ?: 0
        val identityVipActiveNav =
            entry.arguments?.getBoolean("isVipActive") ?: false
        // With no chatId argument this destination composes nothing and leaves a blank screen. A
        // missing role name or avatar, by contrast, still opens the call with an empty string.
        if (cid != null) {
            VoiceCallMockScreen(
                chatId = cid,
                roleName = rn,
                roleAvatarUrl = rau,
                candyBalance = candyBal,
                isVipActive = identityVipActiveNav,
                onBack = {
                    navController.popBackStack()
                },
                onVoiceCallEnded = { summary ->
                    // Hand the call summary back to the screen that opened the call.
                    navController.previousBackStackEntry
                        ?.savedStateHandle
                        ?.let { state ->
                            state["voice_call_ended_event_id"] = summary.eventId
                            // If there is no previous entry, the whole summary is dropped without
                            // error. Otherwise each summary field lands under its own key, so the
                            // opener must read the same key strings.
                            state["voice_call_ended_duration_seconds"] =
                                summary.durationSeconds
                            state["voice_call_ended_charged_seconds"] =
                                summary.chargedSeconds
                            state["voice_call_ended_balance_seconds"] =
                                summary.balanceSeconds
                            state["voice_call_ended_candy_charged"] =
                                summary.candyCharged
                            state["voice_call_ended_payment_source"] =
                                summary.paymentSource
                        }
                },
                onVoiceRateCard = {
                    navigateToVoiceCallWalletOrSubscriptionFromCall(
                        navController,
                        "chat_quick_candy",
                        identityVipActiveNav,
                    )
                },
            )
        }
    }
}
