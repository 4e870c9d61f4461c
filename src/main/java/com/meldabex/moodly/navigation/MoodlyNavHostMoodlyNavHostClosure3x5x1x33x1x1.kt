/*
 * A suspend block that passes the voice-call wallet route and its source to
 * redirectCandyRouteToSubscription.
 */
package com.meldabex.moodly.navigation

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x33x1x1(
    private val navController: NavHostController,
    private val source: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        redirectCandyRouteToSubscription(navController, source, Screen.CandyWalletVoiceCall.route)
    }
}
