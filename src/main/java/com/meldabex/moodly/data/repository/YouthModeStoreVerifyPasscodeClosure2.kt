/*
 * Writes a failed-attempt count and lock deadline that the caller has already computed; this edit
 * only stores them and applies no rules of its own.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class YouthModeStoreVerifyPasscodeClosure2(
    private val nextAttempts: Int,
    private val nextLockUntil: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[YouthModeStore.FAILED_ATTEMPTS] = nextAttempts
        preferences[YouthModeStore.LOCKED_UNTIL_MILLIS] = nextLockUntil
    }
}
