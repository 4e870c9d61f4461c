/*
 * Supplies the moments notifications destination. MomentsNotificationsScreen gets a back callback
 * that pops this entry and an open callback that pushes the moment detail route for the chosen
 * moment id.
 */
package com.meldabex.moodly.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.moments.MomentsNotificationsScreen

/* ---------- Moments Notifications ---------- */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x58(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val navController = navController
        val onNavigateBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        // The detail route is pushed on top of this entry, so back from it returns to the
        // notification list.
        val onOpenMoment: (String) -> Unit = remember(navController) {
            { momentId: String ->
                navController.navigate(Screen.MomentDetail.createRoute(momentId))
            }
        }
        MomentsNotificationsScreen(
            onNavigateBack = onNavigateBack,
            onOpenMoment = onOpenMoment
        )
    }
}
