/*
 * Suspend transform over MutablePreferences, the shape DataStore's edit takes; both counters are
 * reset together only when it runs inside a single edit.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 密码校验成功后清空失败计数与锁定状态。
 */
internal class YouthModeStoreVerifyPasscodeClosure3 : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[YouthModeStore.FAILED_ATTEMPTS] = 0
        preferences[YouthModeStore.LOCKED_UNTIL_MILLIS] = 0L
    }
}
