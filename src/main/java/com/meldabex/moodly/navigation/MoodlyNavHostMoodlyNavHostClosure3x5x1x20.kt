/*
 * Shows the coin balance destination. CoinBalanceScreen gets a back action that pops the stack and
 * a recharge action that opens the subscription route tagged with its source.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.CoinBalanceScreen

/** 铸币余额页：充值入口跳转订阅页，来源为 coin_balance */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x20(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The subscription destination reads "coin_balance" back as its source argument; without
        // this value it would fall back to "mine".
        val onRecharge: () -> Unit = remember(navController) {
            { navController.navigate(Screen.Subscription.createRoute("coin_balance")) }
        }
        CoinBalanceScreen(
            onBack = onBack,
            onRecharge = onRecharge,
        )
    }
}
