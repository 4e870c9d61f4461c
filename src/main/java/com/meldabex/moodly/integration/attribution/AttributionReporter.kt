/*
 * Sends attribution events to the backend in the background. Each public call passes an event name
 * to report, which launches a coroutine on a shared IO scope. That coroutine waits for the token
 * store to finish hydrating, then stops unless privacy has been accepted or if OaidProvider yields
 * no OAID. Otherwise it builds an AttributionEventRequest from the user id, device identifiers and
 * the current time, posts it, and ignores the response and any failure.
 */
package com.meldabex.moodly.integration.attribution

import android.content.Context
import android.provider.Settings
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.AttributionEventRequest
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.data.network.AttributionApiService
import com.meldabex.moodly.data.network.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class AttributionReporter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tokenStore: AuthTokenStore,
    private val oaidProvider: OaidProvider,
    private val attributionApiService: AttributionApiService
) {
    /**
     * SupervisorJob keeps one failed report from cancelling the scope and every later report;
     * nothing cancels this scope, so it lives as long as the singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun reportAppActive() {
        report(EVENT_APP_ACTIVE)
    }

    /**
     * The passed user's uid takes priority over the cached user's uid in the request.
     */
    fun reportRegist(user: User, loginMethod: String) {
        report(
            event = EVENT_REGIST,
            user = user,
            loginMethod = loginMethod
        )
    }

    private fun report(
        event: String,
        user: User? = null,
        loginMethod: String? = null
    ) {
        // Blank event names are dropped before any coroutine is started.
        if (event.isBlank()) {
            return
        }

        scope.launch {
            // Hydration must finish first, so the privacy flag and the cached user below are read
            // only after it completes.
            tokenStore.awaitHydration()
            if (!tokenStore.currentPrivacyAccepted) {
                return@launch
            }

            // Without an OAID the event is dropped silently and not retried.
            val oaid = oaidProvider.getOaid() ?: return@launch
            // userId falls back to the cached user's uid when no user is passed, as for
            // app_active; occurredAt is an ISO-8601 UTC string from Instant.toString.
            val request = AttributionEventRequest(
                oaid = oaid,
                event = event,
                userId = user?.uid ?: tokenStore.currentCachedUser?.uid,
                platform = "android",
                appVersion = "1.2.5",
                channel = "yingyongbao",
                deviceId = DeviceIdProvider.deviceId(context),
                androidId = readAndroidId(),
                oaidSource = "umeng_oaid",
                loginMethod = loginMethod,
                occurredAt = Instant.now().toString()
            )

            // runCatching swallows network and HTTP exceptions so none reach the scope, and the
            // response status is never checked.
            runCatching {
                val response = attributionApiService.reportEvent(
                    platformHeader = "android",
                    appVersionHeader = "1.2.5",
                    appChannelHeader = "yingyongbao",
                    request = request
                )
                // Release both bodies so the connection is returned to the pool
                response.body()?.close()
                response.errorBody()?.close()
            }
        }
    }

    /**
     * Returns the trimmed ANDROID_ID, or null when it is missing, empty or made only of zeros; for
     * example, "0000000000000000" becomes null.
     */
    private fun readAndroidId(): String? {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )?.trim()

        if (androidId.isNullOrEmpty()) {
            return null
        }

        val isRejected = androidId.all { it == '0' }
        return androidId.takeUnless { isRejected }
    }

    private companion object {
        const val TAG = "AttributionReporter"
        const val EVENT_APP_ACTIVE = "app_active"
        const val EVENT_REGIST = "regist"
    }
}
