/*
 * Once the home destination is current, takes one pending push route from PushNavigationStore and
 * navigates by its type string. Each navigation uses launchSingleTop, so a destination already on
 * top is not stacked again.
 */
package com.meldabex.moodly.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.integration.push.PushNavigationStore
import kotlinx.coroutines.flow.FlowCollector

/** Collects pending push deep-links after the home destination becomes active. */
internal class MoodlyNavHostMoodlyNavHostClosure1x1x1(
    private val navController: NavHostController,
) : FlowCollector<NavBackStackEntry> {
    override suspend fun emit(value: NavBackStackEntry) {
        // Entries that are not home return before anything is consumed, so a pending route waits
        // until home is reached.
        if (value.destination.route != Screen.Home.route) return
        val route = PushNavigationStore.consume() ?: return
        // A type string that matches no branch still has its route taken, but no navigation
        // happens.
        when (route.type) {
            "activity", "system" -> {
                navController.navigate(Screen.Home.route) { launchSingleTop = true }
            }
            "chat" -> {
                navController.navigate(Screen.ChatDetail.createRoute(route.targetId)) {
                    launchSingleTop = true
                }
            }
            "character" -> {
                navController.navigate(Screen.RoleDetail.createRoute(route.targetId)) {
                    launchSingleTop = true
                }
            }
        }
    }
}
