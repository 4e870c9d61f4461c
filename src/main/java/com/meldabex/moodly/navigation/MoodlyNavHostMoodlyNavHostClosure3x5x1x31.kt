/*
 * Shows the candy wallet opened on the voice card tab, reading a source argument from the route.
 * Two feature flags decide what happens: with candy entry off, the route is handed to
 * redirectCandyRouteToSubscription. With candy entry on but the voice feature off, the destination
 * just pops itself.
 */
package com.meldabex.moodly.navigation

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.screens.CandyWalletScreen
import com.meldabex.moodly.ui.screens.CandyWalletTab

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x31(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        AnimatedContent: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        // An absent argument becomes "voice_library", and a present one is URI-decoded once.
        val source = navBackStackEntry.arguments?.getString("source")
            ?.let { Uri.decode(it) }
            ?: "voice_library"
        // Collecting the flag as state recomposes this destination when the flag flips, so the
        // branch below is re-chosen.
        val candyEntryEnabled by AppFeatureFlags.candyEntryEnabledState.collectAsState()
        if (!candyEntryEnabled) {
            // The effect is keyed on source, so the redirect runs once per source value rather
            // than on every recomposition.
            LaunchedEffect(source) {
                redirectCandyRouteToSubscription(navController, source, Screen.CandyWalletVoiceCard.route)
            }
        } else if (AppFeatureFlags.voiceFeatureEnabled) {
            CandyWalletScreen(
                onBack = {
                    navController.popBackStack()
                    Unit
                },
                onTransactionHistory = { navController.navigate(Screen.TransactionList.route) },
                initialTab = CandyWalletTab.VoiceCard,
                source = source,
            )
        } else {
            // A Unit key makes this pop run only once while this branch stays composed.
            LaunchedEffect(Unit) { navController.popBackStack() }
        }
    }
}
