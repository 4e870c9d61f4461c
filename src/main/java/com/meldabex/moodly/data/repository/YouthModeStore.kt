/*
 * Keeps a youth-mode setting in a Preferences DataStore, together with a hashed passcode, a
 * per-day foreground usage counter, the date the daily popup was last shown, and a lockout after
 * repeated wrong passcodes. Every write goes through dataStore.edit. The init collector maps each
 * stored snapshot into YouthModeState and publishes it on state, so readers follow storage rather
 * than calling back into the store. Passcode checks read storage directly, so a lock is honoured
 * even before the flow has caught up. Turning the mode off with disable or
 * completeAuthorizedDisable resets every key together.
 */
package com.meldabex.moodly.data.repository

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.meldabex.moodly.data.model.User
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Singleton, so one DataStore owns the file; a second DataStore on the same file in one process is
 * rejected by the DataStore library.
 */
@Singleton
class YouthModeStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    /**
     * Has its own IO scope for DataStore internals, apart from the scope that collects state.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        produceFile = {
            context.preferencesDataStoreFile("youth_mode_prefs")
        },
    )
    /**
     * Runs the collector started in init for as long as the store lives.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Starts from the defaults of YouthModeState until the first stored snapshot arrives, so early
     * reads of isEnabledNow see those defaults.
     */
    internal val _state = MutableStateFlow(YouthModeState())
    val state: StateFlow<YouthModeState> = _state.asStateFlow()

    /**
     * collectLatest drops a mapping that is still running when a newer snapshot comes in, so state
     * ends on the latest stored values.
     */
    init {
        scope.launch {
            dataStore.data
                .map { it.toState() }
                .collectLatest { _state.value = it }
        }
    }

    /**
     * Reads the in-memory state, not disk, so it can lag behind a write that was just made.
     */
    fun isEnabledNow(): Boolean = _state.value.isEnabled

    /**
     * Does nothing when the user's minor flag is null. For a minor it forces the mode on and keeps
     * today's usage count. For a non-minor it leaves an enabled mode alone and only resets the
     * passcode and lockout keys when the mode is off.
     */
    suspend fun applyPolicy(user: User) {
        // The elvis return exits the whole function before any edit is made.
        val isMinor = user.isMinor ?: return
        dataStore.edit { prefs ->
            if (isMinor) {
                val today = LocalDate.now().toString()
                prefs[IS_ENABLED] = true
                // The count is reset only when it is missing or was stored on another day, so
                // calling this several times on one day keeps the seconds already counted.
                if (prefs[DAILY_USAGE_SECONDS] == null || prefs[DAILY_USAGE_DATE] != today) {
                    prefs[DAILY_USAGE_SECONDS] = 0
                }
                prefs[DAILY_USAGE_DATE] = today
            } else if (prefs[IS_ENABLED] != true) {
                // Reached only when the user is not a minor and the mode is not already enabled.
                prefs[PASSCODE_HASH] = ""
                prefs[LAST_POPUP_DATE] = ""
                prefs[FAILED_ATTEMPTS] = 0
                prefs[LOCKED_UNTIL_MILLIS] = 0L
            }
        }.also { prefs ->
            _state.value = prefs.toState()
        }
    }

    /**
     * Performs the same full reset as disable but skips the passcode check, so the caller has to
     * have authorised the action already.
     */
    suspend fun completeAuthorizedDisable() {
        dataStore.edit { prefs ->
            prefs[IS_ENABLED] = false
            prefs[PASSCODE_HASH] = ""
            prefs[LAST_POPUP_DATE] = ""
            prefs[DAILY_USAGE_DATE] = ""
            prefs[DAILY_USAGE_SECONDS] = 0
            prefs[FAILED_ATTEMPTS] = 0
            prefs[LOCKED_UNTIL_MILLIS] = 0L
        }
    }

    /**
     * The passcode is trimmed before hashing, and verifyPasscode trims too, so surrounding spaces
     * never matter. Enabling also clears any lockout and restarts today's usage count.
     */
    suspend fun enable(passcode: String) {
        val normalized = passcode.trim()
        val today = todayString()
        dataStore.edit { prefs ->
            prefs[IS_ENABLED] = true
            prefs[PASSCODE_HASH] = hashPasscode(normalized)
            // Keeps the existing popup date, or writes an empty one if none is stored.
            prefs[LAST_POPUP_DATE] = prefs[LAST_POPUP_DATE].orEmpty()
            prefs[DAILY_USAGE_DATE] = today
            prefs[DAILY_USAGE_SECONDS] = 0
            prefs[FAILED_ATTEMPTS] = 0
            prefs[LOCKED_UNTIL_MILLIS] = 0L
        }
    }

    /**
     * Returns any non-success result from verifyPasscode (Failure or Locked) unchanged and leaves
     * storage as it was.
     */
    suspend fun disable(passcode: String): YouthModePasscodeResult {
        val verification = verifyPasscode(passcode)
        if (verification != YouthModePasscodeResult.Success) {
            return verification
        }

        dataStore.edit { prefs ->
            prefs[IS_ENABLED] = false
            prefs[PASSCODE_HASH] = ""
            prefs[LAST_POPUP_DATE] = ""
            prefs[DAILY_USAGE_DATE] = ""
            prefs[DAILY_USAGE_SECONDS] = 0
            prefs[FAILED_ATTEMPTS] = 0
            prefs[LOCKED_UNTIL_MILLIS] = 0L
        }
        return YouthModePasscodeResult.Success
    }

    /**
     * An active lock is checked first, so while locked even the right passcode returns Locked and
     * the failed-attempt count stays as it is.
     */
    suspend fun verifyPasscode(passcode: String): YouthModePasscodeResult {
        val normalized = passcode.trim()
        val preferences = dataStore.data.first()
        val currentHash = preferences[PASSCODE_HASH].orEmpty()
        val lockedUntilMillis = preferences[LOCKED_UNTIL_MILLIS] ?: 0L
        val now = System.currentTimeMillis()
        if (lockedUntilMillis > now) {
            return YouthModePasscodeResult.Locked(lockedUntilMillis)
        }

        // A blank stored hash never matches, so with no passcode set every attempt counts as a
        // failure.
        if (currentHash.isNotBlank() && currentHash == hashPasscode(normalized)) {
            dataStore.edit { prefs ->
                prefs[FAILED_ATTEMPTS] = 0
                prefs[LOCKED_UNTIL_MILLIS] = 0L
            }
            return YouthModePasscodeResult.Success
        }

        // Too many wrong attempts lock passcode entry for a while.
        val nextFailed = (preferences[FAILED_ATTEMPTS] ?: 0) + 1
        // With MAX_FAILED_ATTEMPTS = 5, the fifth wrong try (count 4 to 5) locks entry until now +
        // 600,000 ms. The count is not reset when the lock expires, so the next wrong try (5 to 6)
        // locks again at once. Only a success or a re-enable clears it.
        val nextLockedUntil = if (nextFailed >= MAX_FAILED_ATTEMPTS) {
            now + LOCK_DURATION_MILLIS
        } else {
            0L
        }
        dataStore.edit { prefs ->
            prefs[FAILED_ATTEMPTS] = nextFailed
            prefs[LOCKED_UNTIL_MILLIS] = nextLockedUntil
        }

        // Locked is returned only on the attempt that set the lock. Earlier misses return Failure.
        return if (nextLockedUntil > 0L) {
            YouthModePasscodeResult.Locked(nextLockedUntil)
        } else {
            YouthModePasscodeResult.Failure
        }
    }

    /**
     * The date defaults to today in ISO yyyy-MM-dd form, matching the dates written everywhere
     * else.
     */
    suspend fun markDailyPopupSeen(date: String = todayString()) {
        dataStore.edit { prefs ->
            prefs[LAST_POPUP_DATE] = date
        }
    }

    /**
     * Calls with a count of zero or less, and calls made while the mode is off in memory, are
     * ignored.
     */
    suspend fun addForegroundUsage(seconds: Int) {
        if (seconds <= 0 || !isEnabledNow()) return
        val today = todayString()
        dataStore.edit { prefs ->
            if (prefs[DAILY_USAGE_DATE] != today) {
                prefs[DAILY_USAGE_DATE] = today
                prefs[DAILY_USAGE_SECONDS] = 0
            }
            val current = prefs[DAILY_USAGE_SECONDS] ?: 0
            prefs[DAILY_USAGE_SECONDS] = current + seconds
        }
    }

    /**
     * Rolls the counter over to today without adding any usage.
     */
    suspend fun refreshDailyUsageDate() {
        val today = todayString()
        dataStore.edit { prefs ->
            if (prefs[DAILY_USAGE_DATE] != today) {
                prefs[DAILY_USAGE_DATE] = today
                prefs[DAILY_USAGE_SECONDS] = 0
            }
        }
    }

    internal fun Preferences.toState(): YouthModeState {
        val today = todayString()
        val savedDate = this[DAILY_USAGE_DATE].orEmpty()
        // A count saved on an earlier day reads as 0 here without storage being rewritten, until a
        // later edit rolls it over.
        return YouthModeState(
            isEnabled = this[IS_ENABLED] ?: false,
            hasPasscode = !this[PASSCODE_HASH].isNullOrBlank(),
            lastPopupDate = this[LAST_POPUP_DATE].orEmpty(),
            dailyUsageDate = savedDate,
            dailyUsageSeconds = if (savedDate == today) this[DAILY_USAGE_SECONDS] ?: 0 else 0,
            failedAttempts = this[FAILED_ATTEMPTS] ?: 0,
            lockedUntilMillis = this[LOCKED_UNTIL_MILLIS] ?: 0L,
        )
    }

    /**
     * Returns a SHA-256 digest of the UTF-8 bytes, written as 64 lowercase hex characters, two per
     * byte.
     */
    internal fun hashPasscode(passcode: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(passcode.encodeToByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Uses the device's default time zone, so the day boundary follows local midnight.
     */
    private fun todayString(): String = LocalDate.now().toString()

    internal companion object {
        const val MAX_FAILED_ATTEMPTS = 5
        // 10 minutes in milliseconds, 600,000.
        const val LOCK_DURATION_MILLIS = 10 * 60 * 1000L
        val IS_ENABLED = booleanPreferencesKey("is_enabled")
        val PASSCODE_HASH = stringPreferencesKey("passcode_hash")
        val LAST_POPUP_DATE = stringPreferencesKey("last_popup_date")
        val DAILY_USAGE_DATE = stringPreferencesKey("daily_usage_date")
        val DAILY_USAGE_SECONDS = intPreferencesKey("daily_usage_seconds")
        val FAILED_ATTEMPTS = intPreferencesKey("failed_attempts")
        val LOCKED_UNTIL_MILLIS = longPreferencesKey("locked_until_millis")
    }
}
