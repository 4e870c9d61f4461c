/*
 * Carries the count of unread moments, defaulting to zero when unset.
 */
package com.meldabex.moodly.data.model

data class MomentUnreadCountResponse(
    val count: Int = 0
)
