/*
 * Hosts the splash destination. SplashScreen reports whether the user is logged in, and the
 * callback routes to home or login. Agreement links open the legal web view on top of splash.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.SplashScreen

/** Builds the splash destination and wires auth result navigation. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x1(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        SplashScreen(
            onFinished = { isLoggedIn ->
                navController.navigate(if (isLoggedIn) Screen.Home.route else Screen.Login.route) {
                    // Popping splash inclusively removes it, so pressing back from home or login
                    // cannot return to it.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            },
            onOpenAgreement = { title, url ->
                navController.navigate(Screen.LegalWebView.createRoute(title, url))
            },
        )
    }
}
