/*
 * Turns the mode off inside a preferences edit and leaves the passcode hash, failure count, lock
 * time and usage total unchanged.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class YouthModeStoreCompleteAuthorizedDisableClosure2 : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[YouthModeStore.IS_ENABLED] = false
    }
}
