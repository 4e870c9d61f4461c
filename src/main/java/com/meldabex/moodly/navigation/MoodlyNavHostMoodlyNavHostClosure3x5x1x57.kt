/*
 * Renders the moment detail destination by reading the momentId argument from the back stack
 * entry, decoding it, and passing it with back and character-moments callbacks to
 * MomentDetailScreen.
 */
package com.meldabex.moodly.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.meldabex.moodly.ui.moments.MomentDetailScreen

/* ---------- Moment Detail ---------- */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x57(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument becomes an empty string rather than null. Uri.decode reverses
        // percent-encoding, so "a%20b" becomes "a b".
        val momentId = backStackEntry.arguments?.getString("momentId")?.let { Uri.decode(it) } ?: ""
        val navController = navController
        val onNavigateBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        // Opening a character's moments pushes onto the stack, so back returns to this detail
        // screen.
        val onOpenCharacterMoments: (String) -> Unit = remember(navController) {
            { characterId: String ->
                navController.navigate(Screen.CharacterMoments.createRoute(characterId))
            }
        }
        MomentDetailScreen(
            momentId = momentId,
            onNavigateBack = onNavigateBack,
            onOpenCharacterMoments = onOpenCharacterMoments
        )
    }
}
