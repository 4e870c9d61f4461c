/*
 * Renders the invite-code destination; its only action pops the back stack, returning to whichever
 * screen navigated here.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.ui.screens.TaskInviteCodeScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x36(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Pops one entry, returning to the previous destination.
        val onBack13: () -> Unit = {
            navController.popBackStack()
            Unit
        }
        TaskInviteCodeScreen(onBack13)
    }
}
