/*
 * Turns the character-moments back-stack entry into a CharacterMomentsScreen by reading and
 * URL-decoding the character id from the route arguments, then wires back and moment taps to the
 * shared NavHostController.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.moments.CharacterMomentsScreen

/**
 * 角色动态路由。
 */
internal class MoodlyNavHostMomentsRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing bundle or argument gives an empty id instead of a crash.
        val encodedCharId = entry.arguments?.getString("characterId") ?: ""
        // Uri.decode reverses percent-encoding, so "a%20b" becomes "a b".
        val characterId = Uri.decode(encodedCharId)
        CharacterMomentsScreen(
            characterId = characterId,
            onBack = { navController.popBackStack() },
            onMomentClick = { momentId -> navController.navigate(Screen.MomentDetail.createRoute(momentId)) },
        )
    }
}
