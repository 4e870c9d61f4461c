/*
 * Holds youth mode settings and daily usage counters, and derives the active restriction from
 * them.
 */
package com.meldabex.moodly.data.repository

data class YouthModeState(
    val isEnabled: Boolean = false,
    val hasPasscode: Boolean = false,
    val lastPopupDate: String = "",
    val dailyUsageDate: String = "",
    val dailyUsageSeconds: Int = 0,
    val failedAttempts: Int = 0,
    val lockedUntilMillis: Long = 0L
) {
    /**
     * A getter, so it is recomputed on each read from isEnabled and dailyUsageSeconds.
     */
    val restriction: YouthModeRestriction?
        get() = YouthModeRestriction.currentOrNull(isEnabled, dailyUsageSeconds)
}
