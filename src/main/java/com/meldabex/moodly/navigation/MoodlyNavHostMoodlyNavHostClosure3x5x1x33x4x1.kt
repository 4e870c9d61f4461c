/*
 * A suspend block that replaces the voice-call wallet destination with the general candy wallet
 * for the same source.
 */
package com.meldabex.moodly.navigation

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x33x4x1(
    private val navController: NavHostController,
    private val source: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        navController.navigate(Screen.CandyWallet.createRoute(source)) {
            // Inclusive removes the voice-call entry, so back skips it; single-top prevents
            // duplicating a wallet already on top.
            popUpTo(Screen.CandyWalletVoiceCall.route) { inclusive = true }
            launchSingleTop = true
        }
    }
}
