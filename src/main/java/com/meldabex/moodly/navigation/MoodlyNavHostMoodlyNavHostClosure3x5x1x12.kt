/*
 * Hosts the about-us screen. Back pops it, and the privacy policy and user agreement actions each
 * open the legal web view route. That route is built from a fixed title and a fixed
 * percent-encoded document address.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.AboutUsScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x12(private val navController: NavHostController) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        AboutUsScreen(
            onBack = { navController.popBackStack() },
            onPrivacyPolicy = {
                navController.navigate(
                    Screen.LegalWebView.createRoute(
                        "隐私政策",
                        "https://docs.example/moodly/%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html",
                    ),
                )
            },
            onUserAgreement = {
                navController.navigate(
                    Screen.LegalWebView.createRoute(
                        "用户协议",
                        "https://docs.example/moodly/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html",
                    ),
                )
            },
        )
    }
}
