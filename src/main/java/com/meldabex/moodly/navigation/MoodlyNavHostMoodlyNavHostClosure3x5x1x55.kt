/*
 * Provides the content for the moment compose destination. MomentComposeScreen gets two remembered
 * callbacks that both pop this entry off the back stack, so leaving with back or after publishing
 * returns to the previous screen.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.moments.MomentComposeScreen

/* ---------- Moment Compose ---------- */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x55(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val navController = navController
        val onNavigateBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        // Publishing has no destination of its own and ends the same way as back.
        val onPublished: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        MomentComposeScreen(
            onNavigateBack = onNavigateBack,
            onPublished = onPublished
        )
    }
}
