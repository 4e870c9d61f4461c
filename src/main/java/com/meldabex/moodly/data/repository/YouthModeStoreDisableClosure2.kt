/*
 * Turns the mode off inside a preferences edit and also clears the failed-attempt count and lock
 * deadline, so no lockout outlasts the disable.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class YouthModeStoreDisableClosure2 : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[YouthModeStore.IS_ENABLED] = false
        preferences[YouthModeStore.FAILED_ATTEMPTS] = 0
        preferences[YouthModeStore.LOCKED_UNTIL_MILLIS] = 0L
    }
}
