/*
 * Renders the task center destination and connects its three actions to navigation: going back,
 * opening the invite-code route, and opening a legal web page. The legal action builds its route
 * from a title, a URL and an optional region supplied by the screen.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.meldabex.moodly.ui.screens.TaskCenterScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x35(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        val onBack12: () -> Unit = {
            navController.popBackStack()
            Unit
        }
        val onOpenInviteCode: () -> Unit = {
            navController.navigate(Screen.TaskInviteCode.route)
            Unit
        }
        // The fixed "task_center_activity" value tags every legal page opened from here, while a
        // null requiredRegion is passed through unchanged.
        val onOpenLegal: (String, String, String?) -> Unit = { title, url, requiredRegion ->
            navController.navigate(
                Screen.LegalWebView.createRoute(
                    title,
                    url,
                    "task_center_activity",
                    requiredRegion
                )
            )
            Unit
        }
        // Order matters: back, invite code, then legal.
        TaskCenterScreen(onBack12, onOpenInviteCode, onOpenLegal)
    }
}
