/*
 * Renders the check-in destination only when payments are enabled and the candy-entry flag is on;
 * otherwise it leaves the route without showing anything. Its wallet action goes through a shared
 * helper and labels the trip "check_in". The candy flag is collected as Compose state, but the
 * payment flag is read as a plain property.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.screens.CheckInScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x37(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        val candyEntryEnabled10 by AppFeatureFlags.candyEntryEnabledState.collectAsState()
        // Only the candy flag's change triggers recomposition here, so paymentEnabled is re-read
        // just when something else recomposes this body.
        if (AppFeatureFlags.paymentEnabled && candyEntryEnabled10) {
            val onBack14: () -> Unit = {
                navController.popBackStack()
                Unit
            }
            // The helper is given the controller plus "check_in" and chooses the actual
            // destination itself.
            val onGoWallet: () -> Unit = {
                navigateToCandyWalletOrSubscription(navController, "check_in")
                Unit
            }
            CheckInScreen(onBack14, onGoWallet = onGoWallet)
        } else {
            // Check-in is unavailable without payments and candy entry: leave right away
            LaunchedEffect(Unit) {
                // Keyed on Unit, so this pops once per time the branch enters composition, not on
                // every recomposition.
                navController.popBackStack()
            }
        }
    }
}
