/*
 * Hosts the report center screen with back wired to popBackStack, so leaving it returns to the
 * entry beneath. The entry argument and animation scope go unused.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.ReportCenterScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x14(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ReportCenterScreen(onBack = { navController.popBackStack() })
    }
}
