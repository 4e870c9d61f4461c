/*
 * Renders the role list destination and maps each user action onto a navController call. Back pops
 * one entry. Role, share and chat actions push routes built from the given id. Create pushes the
 * custom-role flow route.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.RoleListScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x51(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each callback is remembered per navController, so RoleListScreen gets the same lambda
        // instances across recompositions.
        RoleListScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onRoleClick = remember(navController) {
                { roleId: String -> navController.navigate(Screen.RoleDetail.createRoute(roleId)); Unit }
            },
            onShareClick = remember(navController) {
                { roleId: String -> navController.navigate(Screen.CharacterShare.createRoute(roleId)); Unit }
            },
            onOpenChat = remember(navController) {
                { chatId: String ->
                    navController.navigate(Screen.ChatDetail.createRoute(chatId)) {
                        // If that chat destination is already on top of the back stack, it is
                        // reused instead of being pushed a second time.
                        launchSingleTop = true
                    }
                    Unit
                }
            },
            onCreateClick = remember(navController) {
                { navController.navigate(Screen.CustomRoleFlow.route); Unit }
            },
        )
    }
}
