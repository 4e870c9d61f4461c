/*
 * Writes the enabled flag inside a preferences edit, so a user whose youthModeRequired is true
 * overrides a request to turn it off.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

import com.meldabex.moodly.data.model.User

internal class YouthModeStoreApplyPolicyPrefsClosure2x1(
    private val enabled: Boolean,
    private val user: User
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A null youthModeRequired counts as not required, so only an explicit true forces the
        // mode on.
        preferences[YouthModeStore.IS_ENABLED] = enabled || user.youthModeRequired == true
    }
}
