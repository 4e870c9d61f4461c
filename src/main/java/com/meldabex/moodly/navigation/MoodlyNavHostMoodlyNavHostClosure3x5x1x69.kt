/*
 * Shows the WeChat binding screen for one role. Three route arguments pass through the route's own
 * decodeArg. The screen receives these values, a back callback, a subscription callback and an
 * AuthViewModel. The callbacks are remembered against the nav controller so they stay the same
 * across recompositions.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.screens.WeChatMpBindingScreen

/** Destination content that shows [WeChatMpBindingScreen]. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x69(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel?
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Each raw argument may be null and is passed to decodeArg unchanged, so decodeArg decides
        // what the screen sees when one is missing.
        val roleId = Screen.WeChatMpBinding.decodeArg(entry.arguments?.getString("roleId"))
        val roleName = Screen.WeChatMpBinding.decodeArg(entry.arguments?.getString("roleName"))
        val roleAvatarUrl = Screen.WeChatMpBinding.decodeArg(entry.arguments?.getString("roleAvatarUrl"))
        val nav = navController
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // The upgrade action opens the subscription route created with the "wechat_access" source
        // string.
        val onUpgrade = remember(nav) {
            { nav.navigate(Screen.Subscription.createRoute("wechat_access")) }
        }
        // The caller's shared model is preferred; only when it is null does Hilt provide one for
        // this destination.
        val localAuth = sharedAuthViewModel ?: hiltViewModel<AuthViewModel>()

        WeChatMpBindingScreen(
            roleId = roleId,
            roleName = roleName,
            roleAvatarUrl = roleAvatarUrl,
            onNavigateBack = onBack,
            onNavigateToSubscriptionTier = onUpgrade,
            sharedAuthViewModel = localAuth,
        )
    }
}
