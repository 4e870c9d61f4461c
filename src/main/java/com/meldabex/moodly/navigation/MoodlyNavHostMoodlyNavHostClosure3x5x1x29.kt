/*
 * Chooses between the candy wallet screen and a redirect for one destination by observing
 * AppFeatureFlags.candyEntryEnabledState. A change in the flag recomposes the destination into the
 * other branch. The decoded "source" argument, defaulting to "mine", is handed to either branch.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.screens.CandyWalletScreen

/** 糖果钱包路由：开关关闭时自动重定向到订阅页。 */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x29(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val source = entry.arguments?.getString("source")?.let { Uri.decode(it) } ?: "mine"
        // collectAsState keeps this destination subscribed to the flag for as long as it is
        // composed.
        val candyEnabled by AppFeatureFlags.candyEntryEnabledState.collectAsState()
        if (candyEnabled) {
            val navController = navController
            // Back pops one entry, while the transactions tap pushes TransactionList above the
            // wallet.
            CandyWalletScreen(
                onBack = {
                    navController.popBackStack()
                },
                onTransactionsClick = {
                    navController.navigate(Screen.TransactionList.route)
                },
                source = source,
            )
        } else {
            // Keyed on source, the effect runs when the disabled branch enters composition and
            // again only if source changes, so recompositions do not repeat the redirect.
            LaunchedEffect(source) {
                redirectCandyRouteToSubscription(navController, source, Screen.CandyWallet.route)
            }
        }
    }
}
