/*
 * Shows the verification screen inside the nav host, obtaining an AuthViewModel and turning the
 * screen's back, cancel and login-success callbacks into navigation calls. When no shared view
 * model is passed in, one comes from Hilt.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.VerificationScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x3(
    private val sharedAuthViewModel: AuthViewModel?,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        AnimatedContent: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Without a shared instance, the AuthViewModel is scoped to the Login back stack entry.
        val authViewModel = sharedAuthViewModel ?: run {
            val parentEntry =
                remember(backStackEntry) {
                    // getBackStackEntry throws if Login is not on the back stack, so this
                    // destination must be reached from Login.
                    navController.getBackStackEntry(Screen.Login.route)
                }
            hiltViewModel<AuthViewModel>(parentEntry)
        }
        // onBack pops back to Login but keeps it, while onCancel pushes VerificationReady on top
        // of the current stack.
        VerificationScreen(
            onBack = {
                navController.popBackStack(Screen.Login.route, inclusive = false)
                Unit
            },
            onCancel = { navController.navigate(Screen.VerificationReady.route) },
            onLoginSuccess = {
                navController.navigate(Screen.Home.route) {
                    // Inclusive popUpTo removes Login and everything above it, including this
                    // screen, so pressing back from Home cannot return to the auth flow.
                    popUpTo(Screen.Login.route) { inclusive = true }
                }
            },
            authViewModel = authViewModel,
        )
    }
}
