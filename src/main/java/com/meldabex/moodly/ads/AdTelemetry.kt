/*
 * Turns ad lifecycle events into analytics calls: every event goes to AnalyticsTracker.track with
 * a fixed ad_type, the placement and one error field. Splash events go through track and
 * rewarded-video events through trackRewarded.
 */
package com.meldabex.moodly.ads

import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Ad events for analytics. Each event carries the ad type and placement; null error details are
 * dropped by the tracker.
 */
@Singleton
class AdTelemetry @Inject constructor(
    private val analyticsTracker: AnalyticsTracker,
) {
    /** Cold-start splash events. */
    fun track(event: String, placementId: String, errorMessage: String?) {
        analyticsTracker.track(
            event,
            mapOf(
                "ad_type" to "splash",
                "placement_id" to placementId,
                "error_message" to errorMessage,
            ),
        )
    }

    /**
     * Rewarded-video events name their error field error_code, where splash events use
     * error_message, so the two kinds don't share an error key.
     */
    fun trackRewarded(event: String, placementId: String, errorCode: String?) {
        analyticsTracker.track(
            event,
            mapOf(
                "ad_type" to "rewarded_video",
                "placement_id" to placementId,
                "error_code" to errorCode,
            ),
        )
    }
}
