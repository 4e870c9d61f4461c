/*
 * Decides whether the cold-start splash ad runs and, if so, hands it to TopOnAdGateway with fixed
 * load and display limits. The checks run from cheapest to costliest, and the one-shot flag is
 * taken last. A call turned away for config, consent, sign-in or membership therefore doesn't use
 * up the process's single attempt.
 */
package com.meldabex.moodly.ads

import android.app.Activity
import com.meldabex.moodly.data.auth.AuthTokenStore
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the splash ad once per cold start, on the way to home. It is skipped when the strategy
 * turned it off, before privacy consent (the ad SDK must not start earlier), for a signed-out or
 * guest user (who goes to login, not home), and for members.
 */
@Singleton
class ColdSplashAdCoordinator @Inject constructor(
    private val tokenStore: AuthTokenStore,
    private val topOnAdGateway: TopOnAdGateway,
    private val telemetry: AdTelemetry,
) {
    private val attempted = AtomicBoolean(false)

    /** Returns true when an ad was shown; it returns after the ad is dismissed. */
    suspend fun showBeforeHome(activity: Activity, config: ColdSplashAdConfig): Boolean {
        // Checked before awaitHydration, so a disabled ad never waits on the token store.
        if (!config.enabled || config.placementId.isBlank()) return false
        tokenStore.awaitHydration()
        if (!tokenStore.currentPrivacyAccepted) return false
        if (tokenStore.getCurrentToken().isNullOrBlank() || tokenStore.currentIsGuest) return false
        // A missing cached user or a null isVip counts as not a member, so the ad can still show.
        if (tokenStore.getCurrentCachedUser()?.isVip == true) return false
        // One attempt per process: a recreated splash screen does not show a second ad.
        if (!attempted.compareAndSet(false, true)) return false
        return topOnAdGateway.initializeAndShowColdSplash(
            activity = activity,
            placementId = config.placementId,
            telemetry = telemetry,
            loadTimeoutMillis = LOAD_TIMEOUT_MILLIS,
            maxDisplayMillis = MAX_DISPLAY_MILLIS,
        )
    }

    private companion object {
        // A little above the 3500 ms fetch timeout the splash ad is created with.
        const val LOAD_TIMEOUT_MILLIS = 4_000L
        /**
         * Caps the wait for dismissal after the ad shows, so together with the 4 s load limit the
         * call returns within about 10 s.
         */
        const val MAX_DISPLAY_MILLIS = 6_000L
    }
}
