/*
 * Initializes the JPush SDK only after the user has accepted the privacy terms and the version
 * check passes, then reports the registration ID and device details to the backend through
 * PushApiService. bindIfPossible and unbindIfPossible both rely on the initialized flag that
 * initializeIfConsented sets. Binds are serialized by bindMutex and can be started from the
 * registration callback on a background scope.
 */
package com.meldabex.moodly.integration.push

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.meldabex.moodly.core.VersionNameComparator
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.PushDeviceBindRequest
import com.meldabex.moodly.data.model.PushDeviceUnbindRequest
import com.meldabex.moodly.data.network.DeviceIdProvider
import com.meldabex.moodly.data.network.PushApiService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.text.Regex

@Singleton
class PushManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tokenStore: AuthTokenStore,
    private val pushApiService: PushApiService
) {
    /**
     * Read without the lock by bind and unbind, but set only inside the synchronized block.
     */
    @Volatile private var initialized = false
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later callbacks can
     * still bind.
     */
    private val bindScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)
    private val bindMutex = Mutex()

    fun initializeIfConsented() {
        tokenStore.ensureHydratedBlocking()
        if (!tokenStore.currentPrivacyAccepted || !isSupportedVersion() || "YOUR_JPUSH_APP_KEY".isBlank()) return
        // Checked again under the lock so two racing callers initialize the SDK only once.
        synchronized(this) {
            if (initialized) return
            JPushInterface.setDebugMode(false)
            JPushInterface.init(context)
            initialized = true
        }
    }

    suspend fun bindIfPossible(registrationIdFromCallback: String? = null) {
        bindMutex.withLock {
            // Called inside the lock so the initialized flag checked next is already set whenever
            // consent allows it.
            initializeIfConsented()
            if (!initialized || tokenStore.currentToken.isNullOrBlank()) {
                Log.i(LOG_TAG, "bind skipped: SDK or user session unavailable")
                return
            }
            // Prefer the ID delivered by the callback; otherwise ask the SDK.
            val registrationId = registrationIdFromCallback?.trim()?.takeIf(::isValidRegistrationId)
                ?: JPushInterface.getRegistrationID(context).trim()
            // The SDK fallback is not prevalidated, so it is checked here: 8 to 512 letters,
            // digits, underscores or hyphens, so "abc" fails and "a1b2c3d4" passes.
            if (!isValidRegistrationId(registrationId)) {
                Log.i(LOG_TAG, "bind skipped: Registration ID unavailable")
                return
            }
            // take caps each device field, so a 200-character model name is sent as its first 128
            // characters.
            val request = PushDeviceBindRequest(
                "android", "jpush", registrationId, DeviceIdProvider.deviceId(context),
                Build.BRAND.take(64), Build.MODEL.take(128), "1.2.5", "29",
                Build.VERSION.RELEASE.orEmpty().take(32), notificationPermission(),
                Locale.getDefault().toLanguageTag().take(32), TimeZone.getDefault().id.take(64),
                "yingyongbao".take(32)
            )
            // Failures are logged and swallowed, so a callback-triggered bind never throws into
            // bindScope.
            runCatching { pushApiService.bind(request) }
                .onSuccess { Log.i(LOG_TAG, "bind completed: code=${it.code}, bound=${it.data?.bound == true}") }
                .onFailure { Log.w(LOG_TAG, "bind failed", it) }
        }
    }

    /**
     * Reads the ID only from the SDK; errors from the unbind call propagate to the caller.
     */
    suspend fun unbindIfPossible() {
        if (!initialized || tokenStore.currentToken.isNullOrBlank()) return
        val registrationId = JPushInterface.getRegistrationID(context).trim()
        if (isValidRegistrationId(registrationId)) {
            pushApiService.unbind(PushDeviceUnbindRequest(registrationId))
        }
    }

    fun onRegistrationIdUpdated(registrationId: String?) {
        // Returns at once; the bind runs later on bindScope, behind any bind already holding
        // bindMutex.
        bindScope.launch { bindIfPossible(registrationId) }
    }

    fun shouldRequestNotificationPermission(): Boolean {
        tokenStore.ensureHydratedBlocking()
        // True only on API 33 or later, with consent and a supported version, while the permission
        // is still ungranted and no prompt has been recorded.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            tokenStore.currentPrivacyAccepted && isSupportedVersion() && "YOUR_JPUSH_APP_KEY".isNotBlank() &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED &&
            !context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(NOTIFICATION_PERMISSION_PROMPTED, false)
    }

    fun markNotificationPermissionPrompted() {
        // Once set, shouldRequestNotificationPermission returns false, so the user is asked only
        // once.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(NOTIFICATION_PERMISSION_PROMPTED, true).apply()
    }

    private fun isSupportedVersion(): Boolean {
        val current = "1.2.5".trim()
        // VERSION_PATTERN accepts two to four dot-separated numbers, so "1.2.5" passes while "1"
        // or "1.2-beta" fail before any comparison.
        return VERSION_PATTERN.matches(current) && VersionNameComparator.compare(current, MIN_VERSION) >= 0
    }

    private fun notificationPermission(): String {
        // Before API 33 there is no runtime notification permission, so the result there is always
        // authorized.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return "denied"
        return "authorized"
    }

    private fun isValidRegistrationId(value: String) =
        value.length in 8..512 && value.matches(REGISTRATION_PATTERN)

    private companion object {
        const val LOG_TAG = "MoodlyPush"
        const val PREFERENCES_NAME = "push_preferences"
        const val NOTIFICATION_PERMISSION_PROMPTED = "notification_permission_prompted"
        const val MIN_VERSION = "1.1.7"
        val VERSION_PATTERN = Regex("""^\d+(?:\.\d+){1,3}$""")
        val REGISTRATION_PATTERN = Regex("""^[A-Za-z0-9_\-]+$""")
    }
}
