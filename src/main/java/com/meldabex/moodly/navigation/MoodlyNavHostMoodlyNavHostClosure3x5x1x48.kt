/*
 * Shows the user's voice library when the voice feature flag is on. From there it routes to voice
 * detail, to the voice card wallet or subscription, or to the subscription screen. When the flag
 * is off, it pops itself off the back stack instead of drawing anything.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.screens.MyVoicesScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x48(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        composableScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        if (AppFeatureFlags.voiceFeatureEnabled) {
            MyVoicesScreen(
                onBack = {
                    navController.popBackStack()
                },
                onOpenVoiceDetail = { voiceId ->
                    navController.navigate(
                        Screen.VoiceDetail.createRoute(voiceId),
                    )
                },
                onVoiceRateCardVoiceLibrary = {
                    navigateToVoiceCardWalletOrSubscription(navController, "voice_library")
                },
                onVoiceSvipVoiceLibrary = {
                    navController.navigate(Screen.Subscription.createRoute("voice_library"))
                },
            )
        } else {
            // Voice feature is off: leave this screen right away.
            LaunchedEffect(Unit) {
                // The effect is keyed on Unit, so it runs once when this branch enters composition
                // rather than on every recomposition. That issues a single pop, and the
                // destination stays blank until it takes effect.
                navController.popBackStack()
            }
        }
    }
}
