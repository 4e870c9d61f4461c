/*
 * Adds foreground seconds to today's usage total inside a preferences edit. A total stored under
 * another date is dropped, and the new total is capped.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

import kotlin.ranges.coerceAtMost

internal class YouthModeStoreAddForegroundUsageClosure2(
    private val today: String,
    private val seconds: Int
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val existingDate = preferences[YouthModeStore.DAILY_USAGE_DATE] ?: ""
        // A total from a different day is not carried over, so counting restarts at zero for the
        // new date.
        val existingSeconds = if (existingDate == today) {
            preferences[YouthModeStore.DAILY_USAGE_SECONDS] ?: 0
        } else {
            0
        }
        preferences[YouthModeStore.DAILY_USAGE_DATE] = today
        // Example: 100 stored seconds plus 30 gives 130, unless DAILY_USAGE_LIMIT_SECONDS is
        // lower, in which case the limit is stored instead.
        preferences[YouthModeStore.DAILY_USAGE_SECONDS] =
            (existingSeconds + seconds).coerceAtMost(DAILY_USAGE_LIMIT_SECONDS)
    }
}
