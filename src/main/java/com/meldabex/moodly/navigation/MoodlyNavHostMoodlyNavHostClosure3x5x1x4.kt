/*
 * Renders the verification destination and chooses its AuthViewModel: the shared instance if one
 * is given, otherwise the instance scoped to the Login back stack entry, so verification sees the
 * same auth state as the login screen. Going back pops to Login and keeps it, while a successful
 * login opens Home and removes Login and everything above it.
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

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x4(
    private val sharedAuthViewModel: AuthViewModel?,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Without a shared instance, reuse the ViewModel scoped to the Login entry
        val authViewModel = sharedAuthViewModel ?: run {
            // Keyed on entry so the back stack lookup is not repeated on every recomposition;
            // getBackStackEntry throws if Login is not on the back stack, so this path needs Login
            // below this destination.
            val loginEntry = remember(entry) {
                navController.getBackStackEntry(Screen.Login.route)
            }
            hiltViewModel<AuthViewModel>(loginEntry)
        }
        // Calling popBackStack with inclusive false stops at Login rather than removing it, so the
        // user returns to the login form.
        VerificationScreen(
            onBack = {
                navController.popBackStack(Screen.Login.route, false)
            },
            onLoginSuccess = {
                navController.navigate(Screen.Home.route) { popUpTo(Screen.Login.route) { inclusive = true } }
            },
            authViewModel = authViewModel
        )
    }
}
