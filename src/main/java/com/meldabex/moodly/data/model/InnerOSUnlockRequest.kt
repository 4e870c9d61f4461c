/*
 * Holds the unlock cost for a request, 50 when none is passed.
 */
package com.meldabex.moodly.data.model

data class InnerOSUnlockRequest(
    val cost: Int = 50
)
