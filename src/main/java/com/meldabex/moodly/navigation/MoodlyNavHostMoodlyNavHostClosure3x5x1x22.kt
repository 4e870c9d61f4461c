/*
 * Shows the subscription destination. It builds a back callback and two agreement callbacks that
 * open the legal WebView route with fixed titles and URLs, reads the optional source argument,
 * picks an AuthViewModel, and passes all of them to SubscriptionScreen.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.SubscriptionScreen

/** Subscription：会员协议与自动续费协议跳转 Legal WebView，来源缺省为 mine */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x22(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The membership agreement opens the same URL as the login screen's user agreement, only
        // under a different title.
        val onMembershipAgreement: () -> Unit = remember(navController) {
            { navController.navigate(Screen.LegalWebView.createRoute("会员协议", "https://legal.example/user-agreement.html")) }
        }
        val onAutoRenewAgreement: () -> Unit = remember(navController) {
            { navController.navigate(Screen.LegalWebView.createRoute("自动续费服务协议", "https://legal.example/auto-renewal-agreement.html")) }
        }
        val arguments = entry.arguments
        // The source is URL-decoded. When the key is absent it becomes "mine", while the coin
        // balance screen passes "coin_balance", which is used as is.
        val source = arguments?.getString("source")?.let { Uri.decode(it) } ?: "mine"
        // As on login, a non-null shared instance takes precedence; only a null one falls back to
        // hiltViewModel().
        val authViewModel: AuthViewModel = sharedAuthViewModel ?: hiltViewModel()
        SubscriptionScreen(
            onBack = onBack,
            onMembershipAgreement = onMembershipAgreement,
            onAutoRenewAgreement = onAutoRenewAgreement,
            source = source,
            authViewModel = authViewModel,
        )
    }
}
