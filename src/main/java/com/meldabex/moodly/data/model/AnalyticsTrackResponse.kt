/*
 * Tracking reply holding an accepted count that defaults to zero.
 */
package com.meldabex.moodly.data.model

data class AnalyticsTrackResponse(val accepted: Int = 0)
