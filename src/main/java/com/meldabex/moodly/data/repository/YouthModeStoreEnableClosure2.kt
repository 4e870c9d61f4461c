/*
 * Enables the mode inside a preferences edit. It stores a hash of the normalized passcode and
 * resets the failure count and lock deadline, so the new passcode starts with no lockout.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class YouthModeStoreEnableClosure2(
    private val today: String,
    private val store: YouthModeStore,
    private val normalized: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Usage counting restarts only when the mode was not already on
        if (preferences[YouthModeStore.IS_ENABLED] != true) {
            preferences[YouthModeStore.DAILY_USAGE_DATE] = today
            preferences[YouthModeStore.DAILY_USAGE_SECONDS] = 0
        }
        preferences[YouthModeStore.IS_ENABLED] = true
        // Only the output of the store's hashPasscode is written, so the normalized passcode
        // itself never goes into preferences in this edit.
        preferences[YouthModeStore.PASSCODE_HASH] = store.hashPasscode(normalized)
        preferences[YouthModeStore.FAILED_ATTEMPTS] = 0
        preferences[YouthModeStore.LOCKED_UNTIL_MILLIS] = 0L
    }
}
