/*
 * Renders the character share destination, passing it the decoded roleId argument and a back
 * callback that pops one entry.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.screens.CharacterShareScreen

internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x53(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val encodedRoleId = entry.arguments?.getString("roleId").orEmpty()
        // A missing or empty roleId yields an empty string; otherwise percent-escapes from the
        // route, such as %2F, are decoded back to the raw id.
        val roleId = encodedRoleId.takeIf { it.isNotEmpty() }?.let { Uri.decode(it) }.orEmpty()
        CharacterShareScreen(
            roleId = roleId,
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}
