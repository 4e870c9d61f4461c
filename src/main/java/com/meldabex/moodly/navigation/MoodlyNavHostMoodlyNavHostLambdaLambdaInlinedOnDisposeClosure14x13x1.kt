package com.meldabex.moodly.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.meldabex.moodly.integration.analytics.GlobalAnalytics

/** Removes the destination listener and reports a page hide when the nav host leaves composition. */
class MoodlyNavHostMoodlyNavHostLambdaLambdaInlinedOnDisposeClosure14x13x1(
    private val navController: NavHostController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    /**
     * Removing the listener first stops later destination changes from reaching a disposed host
     * before the hide event is reported.
     */
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
        GlobalAnalytics.trackPageHide(
            exitType = "nav_host_dispose",
        )
    }
}
