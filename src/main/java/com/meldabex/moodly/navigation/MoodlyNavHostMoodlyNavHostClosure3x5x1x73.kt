/*
 * Shows the WeChat access membership destination. It reads two string arguments from the
 * back-stack entry, passes each one through Screen.WeChatAccessMembership.decodeArg, and hands the
 * results to WeChatAccessMembershipScreen with a back callback and a subscription callback.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.WeChatAccessMembershipScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x73(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // getString gives null when the bundle has no such key, and the safe call gives null when
        // arguments is null, so decodeArg may receive null here.
        val roleName =
            Screen.WeChatAccessMembership.decodeArg(backStackEntry.arguments?.getString("roleName"))
        val roleAvatarUrl =
            Screen.WeChatAccessMembership.decodeArg(backStackEntry.arguments?.getString("roleAvatarUrl"))
        val onBack: () -> Unit =
            remember(navController) {
                { navController.popBackStack() }
            }
        // The subscription route is built with the fixed source "wechat_access". With no popUpTo,
        // pressing back from the subscription screen returns here.
        val wechatAccessMembershipNavigator: () -> Unit =
            remember(navController) {
                { navController.navigate(Screen.Subscription.createRoute("wechat_access")) }
            }
        WeChatAccessMembershipScreen(
            roleName,
            roleAvatarUrl,
            onBack,
            wechatAccessMembershipNavigator,
        )
    }
}
