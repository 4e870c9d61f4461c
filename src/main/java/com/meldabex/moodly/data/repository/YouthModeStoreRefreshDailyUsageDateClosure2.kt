/*
 * Starts a new usage day inside a preferences edit when the stored date differs from today,
 * resetting the seconds total to zero.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class YouthModeStoreRefreshDailyUsageDateClosure2(
    private val today: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val previousDate = preferences[YouthModeStore.DAILY_USAGE_DATE] ?: ""
        // When the dates already match, nothing is written, so repeated calls on the same day keep
        // the total.
        if (previousDate != today) {
            preferences[YouthModeStore.DAILY_USAGE_DATE] = today
            preferences[YouthModeStore.DAILY_USAGE_SECONDS] = 0
        }
    }
}
