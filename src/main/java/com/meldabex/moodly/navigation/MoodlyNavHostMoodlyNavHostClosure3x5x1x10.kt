/*
 * Renders the real-name authentication status screen. Back goes to home and recertify opens the
 * form route. It uses the shared AuthViewModel when one is passed in, and otherwise gets one from
 * hiltViewModel.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.RealNameAuthStatusScreen

/** Shows real-name authentication status for the current session. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x10(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        RealNameAuthStatusScreen(
            onBack = {
                navController.navigate(Screen.Home.route) {
                    // Popping the status entry inclusively, along with launchSingleTop on the next
                    // line, lets back land on home without leaving the status screen beneath it.
                    // It also avoids a second home copy when home ends up on top.
                    popUpTo(Screen.RealNameAuthStatus.route) { inclusive = true }
                    launchSingleTop = true
                }
            },
            onRecertify = {
                navController.navigate(Screen.RealNameAuthForm.createRoute())
            },
            viewModel = sharedAuthViewModel ?: hiltViewModel(),
        )
    }
}
