/*
 * Records an analytics event to two sinks: the Umeng agent on the calling thread and the backend
 * API in a background coroutine. Each call first checks privacy consent. It then builds one
 * string-only attribute map of fixed device and login fields plus the caller's parameters, and
 * both sinks receive that map. The single instance registers itself with GlobalAnalytics when
 * constructed.
 */
package com.meldabex.moodly.integration.analytics

import android.content.Context
import android.os.Build
import com.umeng.analytics.MobclickAgent
import com.meldabex.moodly.MoodlyApplication
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.AnalyticsEventRequest
import com.meldabex.moodly.data.network.AnalyticsApiService
import com.meldabex.moodly.data.network.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class AnalyticsTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tokenStore: AuthTokenStore,
    private val umengInitializer: UmengInitializer,
    private val analyticsApiService: AnalyticsApiService
) {
    /**
     * SupervisorJob keeps the scope usable after one send fails, and runCatching below discards
     * any error from the request.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        GlobalAnalytics.bind(this)
    }

    fun track(event: String, params: Map<String, Any?> = emptyMap()) {
        if (event.isBlank()) return
        tokenStore.ensureHydratedBlocking()
        // Hydration is requested before the consent flag is read. Without consent the event
        // reaches neither sink, and Umeng is not initialized.
        if (!tokenStore.currentPrivacyAccepted) return
        umengInitializer.initializeIfConsented()

        val attributes = LinkedHashMap<String, String>()
        attributes["platform"] = "android"
        attributes["app_version"] = "1.2.5"
        attributes["device_model"] = Build.MODEL.take(128)
        attributes["is_login"] = (!tokenStore.currentToken.isNullOrBlank()).toString()
        attributes["is_vip"] = (tokenStore.currentCachedUser?.isVip == true).toString()

        // Caller keys are written after the defaults, so a param named platform replaces the
        // default one. Null or blank values are skipped, 42 becomes "42", and longer text is cut
        // to 255 characters.
        params.forEach { (key, value) ->
            if (key.isBlank() || value == null) return@forEach
            val text = value.toString().trim()
            if (text.isEmpty()) return@forEach
            attributes[key] = text.take(255)
        }

        MobclickAgent.onEvent(context, event, attributes)
        trackBackend(event, attributes)
    }

    private fun trackBackend(event: String, attributes: Map<String, String>) {
        // A fresh random UUID per call gives each sent event its own clientEventId.
        val request = AnalyticsEventRequest(
            eventName = event,
            clientEventId = UUID.randomUUID().toString(),
            anonymousId = DeviceIdProvider.deviceId(context),
            platform = "android",
            appVersion = "1.2.5",
            channel = MoodlyApplication.UMENG_CHANNEL,
            properties = attributes
        )
        scope.launch {
            runCatching { analyticsApiService.trackEvent(request) }
        }
    }

    private companion object {
        const val TAG = "AnalyticsTracker"
    }
}
