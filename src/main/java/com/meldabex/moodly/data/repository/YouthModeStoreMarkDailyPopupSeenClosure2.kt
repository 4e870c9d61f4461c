/*
 * Records the given date as the last popup date inside a preferences edit, replacing any earlier
 * date.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class YouthModeStoreMarkDailyPopupSeenClosure2(
    private val date: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[YouthModeStore.LAST_POPUP_DATE] = date
    }
}
