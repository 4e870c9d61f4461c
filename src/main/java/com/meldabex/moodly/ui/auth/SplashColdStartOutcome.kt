/*
 * Result of the splash cold start: present a startup strategy first, or proceed at once; both
 * carry whether the user is logged in.
 */
package com.meldabex.moodly.ui.auth

import com.meldabex.moodly.data.model.StartupStrategyPresentation

sealed class SplashColdStartOutcome {
    data class PresentStrategy(
        val isLoggedIn: Boolean,
        val presentation: StartupStrategyPresentation,
    ) : SplashColdStartOutcome()

    data class Proceed(val isLoggedIn: Boolean) : SplashColdStartOutcome()
}
