/*
 * Builds the profile destination by mapping each ProfileScreen action to a call on the shared
 * NavHostController and supplying an AuthViewModel. Most actions push a fixed route. Subscription
 * and the wallet pass the origin tag "mine", web pages go through LegalWebView, and login clears
 * the stack up to Home. A caller-supplied AuthViewModel is reused when present; otherwise
 * hiltViewModel() obtains one for this entry.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.ProfileScreen

/**
 * 个人中心路由。
 */
internal class MoodlyNavHostProfileRoute(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // popBackStack returns a Boolean, and the explicit () -> Unit type coerces this lambda to
        // return Unit like the other callbacks.
        val onBack: () -> Unit = { navController.popBackStack() }
        val onPersonalInfo = { navController.navigate(Screen.PersonalInfo.route) }
        val onAboutUs = { navController.navigate(Screen.AboutUs.route) }
        val onReportCenter = { navController.navigate(Screen.ReportCenter.route) }
        val onYouthMode = { navController.navigate(Screen.YouthMode.route) }
        val onProfileWeChatBinding = { navController.navigate(Screen.ProfileWeChatBinding.route) }
        val onSubscription = { navController.navigate(Screen.Subscription.createRoute("mine")) }
        // This goes through navigateToCandyWalletOrSubscription with the same "mine" origin tag
        // that onSubscription uses.
        val onCandyWallet = { navigateToCandyWalletOrSubscription(navController, "mine") }
        val onMyVoices = { navController.navigate(Screen.MyVoices.route) }
        val onTaskCenter = { navController.navigate(Screen.TaskCenter.route) }
        // The invite page opens with a fixed title and the screen's URL, and it passes no origin
        // tag or top-bar flag.
        val onInviteCode = { url: String ->
            navController.navigate(Screen.LegalWebView.createRoute("\u9080\u8bf7\u7801", url))
        }
        // The screen's title and URL are forwarded with the "profile_activity" origin, and a null
        // hideTopBarFlag is passed on unchanged.
        val onLegalWebView = { title: String, url: String, hideTopBarFlag: String? ->
            navController.navigate(Screen.LegalWebView.createRoute(title, url, "profile_activity", hideTopBarFlag))
        }
        val onLogin = {
            navController.navigate(Screen.Login.route) {
                // inclusive = true also pops Home, so back from Login returns to neither Home nor
                // this profile screen.
                popUpTo(Screen.Home.route) { inclusive = true }
            }
        }
        ProfileScreen(
            onBack = onBack,
            onPersonalInfo = onPersonalInfo,
            onAboutUs = onAboutUs,
            onReportCenter = onReportCenter,
            onYouthMode = onYouthMode,
            onProfileWeChatBinding = onProfileWeChatBinding,
            onSubscription = onSubscription,
            onCandyWallet = onCandyWallet,
            onMyVoices = onMyVoices,
            onTaskCenter = onTaskCenter,
            onInviteCode = onInviteCode,
            onLegalWebView = onLegalWebView,
            onLogin = onLogin,
            authViewModel = sharedAuthViewModel ?: hiltViewModel(),
        )
    }
}
