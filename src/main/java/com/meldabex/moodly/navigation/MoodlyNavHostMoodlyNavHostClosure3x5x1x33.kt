/*
 * Renders the candy wallet destination, using the back-stack entry's "source" argument and two
 * live feature flags to choose what to show. The wallet screen appears on its VoiceCall tab only
 * when both the candy-entry flag and the voice-call-entry flag are on. When either flag is off, a
 * LaunchedEffect runs a remembered helper object built from the nav controller and the source
 * instead of the screen. Because both flags are collected as Compose state, flipping either one at
 * runtime recomposes this body and switches it between these outcomes.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.screens.CandyWalletScreen
import com.meldabex.moodly.ui.screens.CandyWalletTab

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x33(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The argument is URL-decoded before use, so an encoded value such as "chat%20home"
        // becomes "chat home"; a missing argument or missing bundle falls back to
        // "chat_quick_candy".
        val source = entry.arguments?.getString("source")?.let { Uri.decode(it) } ?: "chat_quick_candy"
        // Collecting as state makes each flag change trigger recomposition, so the branch below is
        // chosen again every time either flag flips.
        val candyEntryEnabled by AppFeatureFlags.candyEntryEnabledState.collectAsState()
        val voiceCallEntryEnabled by AppFeatureFlags.voiceCallEntryEnabledState.collectAsState()
        if (!candyEntryEnabled) {
            // Candy entry is switched off: leave this screen from an effect
            LaunchedEffect(
                source,
                remember(navController, source) {
                    // Remembered on navController and source so recompositions reuse one effect
                    // object; the effect itself is keyed only on source and restarts only when
                    // that changes.
                    MoodlyNavHostMoodlyNavHostClosure3x5x1x33x1x1(navController, source)
                }
            )
        } else {
            // Reached only with candy entry on; the voice-call flag then decides between the
            // screen and the second effect.
            if (voiceCallEntryEnabled) {
                val onBack10: () -> Unit = {
                    navController.popBackStack()
                    Unit
                }
                val onOpenTransactions10: () -> Unit = {
                    navController.navigate(Screen.TransactionList.route)
                    Unit
                }
                // Arguments are positional: back action, transactions action, initial tab, then
                // the decoded source string.
                CandyWalletScreen(
                    onBack10,
                    onOpenTransactions10,
                    CandyWalletTab.VoiceCall,
                    source
                )
            } else {
                LaunchedEffect(
                    source,
                    remember(navController, source) {
                        // Built and keyed the same way as the candy-off branch, but with a
                        // different helper object.
                        MoodlyNavHostMoodlyNavHostClosure3x5x1x33x4x1(navController, source)
                    }
                )
            }
        }
    }
}
