package com.meldabex.moodly.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that pops the current destination off the back stack. */
internal class MoodlyNavHostMoodlyNavHostClosure3x5x1x50x6x1(
    val navController: NavHostController
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs as a suspend block but does no suspending work; the pop happens immediately when the
     * block is launched.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Returns false and does nothing if the back stack has no entry to pop.
        navController.popBackStack()
    }
}
