/*
 * Hosts the youth mode screen. Back pops it, and confirming writes a completion flag into the
 * previous entry's saved state for that screen to read.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.YouthModeScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x11(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        YouthModeScreen(
            onBack = { navController.popBackStack() },
            onConfirmAndEnable = {
                // Report completion back to the previous screen.
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "youth_mode_reminder_completed",
                    true,
                )
            },
        )
    }
}
