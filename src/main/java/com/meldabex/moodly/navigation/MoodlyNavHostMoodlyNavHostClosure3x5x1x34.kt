/*
 * Renders the transaction list destination, whose only action pops the back stack, so the list has
 * no route argument or further navigation of its own.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.ui.screens.TransactionListScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x34(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Returning Unit explicitly makes the lambda fit () -> Unit.
        val onBack11: () -> Unit = {
            navController.popBackStack()
            Unit
        }
        TransactionListScreen(onBack11)
    }
}
