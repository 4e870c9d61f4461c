/*
 * Shows the real-name authentication form. It reads a forced flag from the back-stack entry and
 * picks the shared AuthViewModel or one from Hilt. It then gives RealNameAuthFormScreen a back
 * callback and a submit callback that swaps the form for the status screen.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.RealNameAuthFormScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x9(
    private val sharedAuthViewModel: AuthViewModel?,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The flag is false when the arguments bundle is null, and getBoolean also returns false
        // when the key is missing.
        val forced = backStackEntry.arguments?.getBoolean("forced") ?: false
        val viewModel = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        val onBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        val realNameAuthFormSubmitNavigator: () -> Unit =
            remember(navController) {
                {
                    // Popping up to and including the form removes it from the back stack, so
                    // pressing back from the status screen skips the finished form.
                    navController.navigate(Screen.RealNameAuthStatus.route) {
                        popUpTo(Screen.RealNameAuthForm.route) {
                            inclusive = true
                        }
                    }
                }
            }
        RealNameAuthFormScreen(
            onBack,
            realNameAuthFormSubmitNavigator,
            viewModel,
            forced = forced,
        )
    }
}
