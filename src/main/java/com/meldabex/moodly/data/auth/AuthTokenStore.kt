/*
 * Keeps the signed-in session in memory and in a private SharedPreferences file, and callers read
 * the in-memory fields. A background IO job started at construction fills those fields once. Every
 * writer, and most readers, first make sure that load has run, blocking or suspending as their
 * thread allows. Loads and writes share one lock and commit to disk before they change the fields.
 * Only clear and token saves that ask to notify move the token flow.
 */
package com.meldabex.moodly.data.auth

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.repository.YouthModeStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Login credentials, the guest flag, privacy consent and the cached user, persisted in
 * SharedPreferences. Values are loaded once (hydration) off the main thread at start; readers that
 * need them first wait for that load.
 */
@Singleton
class AuthTokenStore @Inject constructor(
    @ApplicationContext context: Context,
    private val youthModeStore: YouthModeStore,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * One lock covers loading and every write, so a load and a write never interleave.
     */
    private val lock = Any()

    /**
     * Volatile so the unlocked check in ensureHydratedBlocking sees a true that another thread
     * wrote under the lock.
     */
    @Volatile
    private var hydrated = false

    /**
     * Starts at null and gets the stored token only at load time, so a collector cannot tell "not
     * loaded yet" from "logged out" by the value alone.
     */
    private val _token = MutableStateFlow<String?>(null)

    /** The session token as session listeners see it; a save with notifySessionChanged = false does not move it. */
    val token: StateFlow<String?> = _token.asStateFlow()

    // The property getter takes another JVM name so that getCurrentToken() (which hydrates first) can exist beside it.
    @Volatile
    var currentToken: String? = null
        @JvmName("currentTokenValue") get
        private set

    @Volatile
    private var currentRefreshToken: String? = null

    /**
     * Read straight from the field without loading, so before the load finishes it reports false
     * even for a stored guest session; the same holds for the privacy flag and the cached user's
     * plain getters.
     */
    @Volatile
    var currentIsGuest: Boolean = false
        private set

    @Volatile
    var currentPrivacyAccepted: Boolean = false
        private set

    @Volatile
    var currentCachedUser: User? = null
        @JvmName("currentCachedUserValue") get
        private set

    init {
        // Starts the disk read on an IO thread at construction so later callers usually find it
        // done; the scope is not kept anywhere, so nothing cancels it.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { ensureHydratedBlocking() }
    }

    /** Loads the stored values on the calling thread unless they are already loaded. */
    fun ensureHydratedBlocking() {
        if (hydrated) return
        synchronized(lock) {
            // Checked again under the lock because two threads can both pass the first check; only
            // the first one to enter reads the file.
            if (hydrated) return
            currentToken = prefs.getString(KEY_TOKEN, null)
            currentRefreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
            currentIsGuest = prefs.getBoolean(KEY_IS_GUEST, false)
            currentPrivacyAccepted = prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false)
            // A cached user that no longer parses is treated as absent.
            currentCachedUser = prefs.getString(KEY_CACHED_USER, null)?.let { json ->
                runCatching { gson.fromJson(json, User::class.java) }.getOrNull()
            }
            _token.value = currentToken
            // Set last, so a thread that reads true from this volatile field also sees every value
            // assigned above.
            hydrated = true
        }
    }

    suspend fun awaitHydration() {
        // When nothing is loaded yet, the blocking read moves to an IO thread so a main-thread
        // caller does not wait on disk; if another thread is already loading, this call waits on
        // the lock.
        if (!hydrated) withContext(Dispatchers.IO) { ensureHydratedBlocking() }
    }

    fun getCurrentToken(): String? {
        ensureHydratedBlocking()
        return currentToken
    }

    fun getCurrentRefreshToken(): String? {
        ensureHydratedBlocking()
        return currentRefreshToken
    }

    fun getCurrentCachedUser(): User? {
        ensureHydratedBlocking()
        return currentCachedUser
    }

    /**
     * isVip is written to disk but kept in no field. With the default notifySessionChanged = true
     * the token flow takes the new token; with false only the stored and in-memory copies change.
     */
    suspend fun saveAuth(
        token: String,
        refreshToken: String?,
        isVip: Boolean = false,
        isGuest: Boolean = false,
        notifySessionChanged: Boolean = true,
    ) {
        withContext(Dispatchers.IO) {
            writeAuth(token, refreshToken, isVip, isGuest, notifySessionChanged)
        }
    }

    /** For OkHttp threads (token refresh), which cannot suspend. */
    fun saveAuthBlocking(token: String, refreshToken: String?, isVip: Boolean) {
        writeAuth(token, refreshToken, isVip, isGuest = false, notifySessionChanged = true)
    }

    private fun writeAuth(
        token: String,
        refreshToken: String?,
        isVip: Boolean,
        isGuest: Boolean,
        notifySessionChanged: Boolean,
    ) {
        // Loading first means no load runs after this write; otherwise that load would copy the
        // new token into the flow even when notifySessionChanged is false.
        ensureHydratedBlocking()
        synchronized(lock) {
            prefs.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putBoolean(KEY_IS_VIP, isVip)
                .putBoolean(KEY_IS_GUEST, isGuest)
                .commit()
            currentToken = token
            currentRefreshToken = refreshToken
            currentIsGuest = isGuest
            if (notifySessionChanged) {
                _token.value = token
            }
        }
    }

    /** Drops the login (tokens, guest flag, cached user); privacy consent belongs to the device and stays. */
    suspend fun clear() {
        // Loads first, so the fields and the flow end this call as cleared and no load can run
        // afterwards.
        awaitHydration()
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                prefs.edit()
                    .remove(KEY_TOKEN)
                    .remove(KEY_REFRESH_TOKEN)
                    .remove(KEY_IS_VIP)
                    .remove(KEY_IS_GUEST)
                    .remove(KEY_CACHED_USER)
                    .commit()
                currentToken = null
                currentRefreshToken = null
                currentIsGuest = false
                currentCachedUser = null
                _token.value = null
            }
        }
    }

    /**
     * Suspends until the load is done, so a fresh start does not report false before the stored
     * consent has been read.
     */
    suspend fun hasAcceptedPrivacy(): Boolean {
        awaitHydration()
        return currentPrivacyAccepted
    }

    suspend fun setPrivacyAccepted() {
        awaitHydration()
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, true).commit()
                currentPrivacyAccepted = true
            }
        }
    }

    /** Stores the user and applies its minor flag to youth mode. */
    suspend fun saveCachedUser(user: User) {
        awaitHydration()
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                // Stored as Gson JSON of User, so changes to User's fields decide whether earlier
                // saves still parse at the next load.
                prefs.edit().putString(KEY_CACHED_USER, gson.toJson(user)).commit()
                currentCachedUser = user
            }
        }
        // Runs after the write and outside the lock, so the youth-mode update never runs while
        // this store's lock is held.
        youthModeStore.applyPolicy(user)
    }

    suspend fun readCachedUser(): User? {
        awaitHydration()
        return currentCachedUser
    }

    private companion object {
        const val PREFS_NAME = "auth_token_store"
        const val KEY_TOKEN = "token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_IS_VIP = "is_vip"
        const val KEY_IS_GUEST = "is_guest"
        const val KEY_PRIVACY_ACCEPTED = "privacy_accepted"
        const val KEY_CACHED_USER = "cached_user"
    }
}
