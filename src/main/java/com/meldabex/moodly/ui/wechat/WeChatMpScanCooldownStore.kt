/*
 * Stores, per user, when the last scan cooldown started and which character it was for. The data
 * lives in private SharedPreferences, so the two-minute window persists on the device. recordScan
 * starts or restarts the window. remainingSeconds reports how long a scan for a different
 * character must wait, and clears the entries once the window has passed. Both methods trim their
 * ids and do nothing for blank ones.
 */
package com.meldabex.moodly.ui.wechat

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.ceil

@Singleton
class WeChatMpScanCooldownStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun remainingSeconds(
        userId: String,
        targetCharacterId: String,
        nowMillis: Long = System.currentTimeMillis(),
    ): Int {
        val normalizedUserId = userId.trim()
        val normalizedTargetCharacterId = targetCharacterId.trim()
        if (normalizedUserId.isEmpty() || normalizedTargetCharacterId.isEmpty()) {
            return 0
        }
        // A start time of 0 means no scan has been recorded for this user.
        val startAt = preferences.getLong(startedAtStorageKey(normalizedUserId), 0L)
        if (startAt <= 0L) {
            return 0
        }
        // Rescanning the same character is not subject to the cooldown.
        val storedCharacterId = preferences.getString(characterIdStorageKey(normalizedUserId), null)
        if (storedCharacterId == normalizedTargetCharacterId) {
            return 0
        }
        // If the clock reads earlier than startAt, elapsed time counts as zero. Example: 45 000 ms
        // elapsed leaves 75 000 ms, which is 75 s, and 74 001 ms left also rounds up to 75 s.
        val remainingMillis = COOLDOWN_MILLIS - (nowMillis - startAt).coerceAtLeast(0L)
        if (remainingMillis <= 0L) {
            // Expired entries are removed, so later calls return early at the startAt check.
            preferences.edit()
                .remove(startedAtStorageKey(normalizedUserId))
                .remove(characterIdStorageKey(normalizedUserId))
                .apply()
            return 0
        }
        return ceil(remainingMillis / 1_000.0).toInt()
    }

    fun recordScan(
        userId: String,
        characterId: String,
        restartCooldown: Boolean = false,
        nowMillis: Long = System.currentTimeMillis(),
    ) {
        val normalizedUserId = userId.trim()
        val normalizedCharacterId = characterId.trim()
        if (normalizedUserId.isEmpty() || normalizedCharacterId.isEmpty()) {
            return
        }
        val startAt = preferences.getLong(startedAtStorageKey(normalizedUserId), 0L)
        val storedCharacterId = preferences.getString(characterIdStorageKey(normalizedUserId), null)
        // A stored start time in the future still counts as inside the window, because the
        // difference is negative.
        val withinCooldown = startAt > 0L && nowMillis - startAt < COOLDOWN_MILLIS
        // Scanning the same character again inside the window keeps the original start time unless
        // restartCooldown is set. A different character or an expired window always writes a new
        // start time.
        if (!restartCooldown && withinCooldown && storedCharacterId == normalizedCharacterId) {
            return
        }
        preferences.edit()
            .putLong(startedAtStorageKey(normalizedUserId), nowMillis)
            .putString(characterIdStorageKey(normalizedUserId), normalizedCharacterId)
            .apply()
    }

    private fun startedAtStorageKey(userId: String): String {
        return "$STARTED_AT_KEY_PREFIX$userId"
    }

    private fun characterIdStorageKey(userId: String): String {
        return "$CHARACTER_ID_KEY_PREFIX$userId"
    }

    private companion object {
        const val PREFERENCES_NAME = "wechat_mp_scan_cooldown"
        const val STARTED_AT_KEY_PREFIX = "scan_started_at_v2_"
        const val CHARACTER_ID_KEY_PREFIX = "scan_character_id_v2_"
        const val COOLDOWN_MILLIS = 2 * 60 * 1_000L
    }
}
