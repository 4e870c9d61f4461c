/*
 * Shows the personal-info destination as a composable lambda that the nav host calls with the
 * animated scope and the back-stack entry. Each call builds four navigation callbacks and passes
 * them, with an AuthViewModel, to PersonalInfoScreen. Each callback is remembered with
 * navController as its key, so it keeps the same instance across recompositions until the
 * controller changes.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.PersonalInfoScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x7(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        // Opens login and pops the back stack up to and including Home, so pressing back from
        // login returns to neither Home nor this screen.
        val preAuthNavigatesToLogin: () -> Unit =
            remember(navController) {
                {
                    navController.navigate(Screen.Login.route) {
                        popUpTo(Screen.Home.route) {
                            inclusive = true
                        }
                    }
                }
            }
        // No popUpTo here, so pressing back from the form returns to this screen.
        val personalInfoRealNameAuthNavigatesToForm: () -> Unit =
            remember(navController) {
                { navController.navigate(Screen.RealNameAuthForm.createRoute()) }
            }
        val realNameAuthStatusNavigator: () -> Unit =
            remember(navController) {
                { navController.navigate(Screen.RealNameAuthStatus.route) }
            }
        // The shared view model from the constructor wins; hiltViewModel is called only when that
        // is null.
        val authViewModel = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()
        PersonalInfoScreen(
            onBack,
            preAuthNavigatesToLogin,
            personalInfoRealNameAuthNavigatesToForm,
            realNameAuthStatusNavigator,
            authViewModel,
        )
    }
}
