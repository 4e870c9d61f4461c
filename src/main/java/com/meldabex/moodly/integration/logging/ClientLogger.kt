/*
 * Builds client log events, filters and trims their context maps, and uploads them on a background
 * coroutine. log builds the request on the caller's thread. A coroutine then waits for the token
 * store to hydrate, drops the event unless privacy was accepted, applies a 30-second throttle per
 * key and calls the API. The throttle map and session id are shared by every call for the lifetime
 * of this singleton.
 */
package com.meldabex.moodly.integration.logging

import android.content.Context
import com.meldabex.moodly.MoodlyApplication
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.ClientLogEventRequest
import com.meldabex.moodly.data.network.ClientLogsApiService
import com.meldabex.moodly.data.network.DeviceIdProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class ClientLogger @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tokenStore: AuthTokenStore,
    private val clientLogsApiService: ClientLogsApiService,
) {

    /**
     * SupervisorJob stops one failed upload coroutine from cancelling the scope and the uploads
     * after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Generated once per instance, so every event from one process run carries the same
     * session_id.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val lastSentAt = ConcurrentHashMap<String, Long>()

    /**
     * Here the parameter named context is the event's map and hides the Android Context field;
     * onUploaded runs on the IO dispatcher only if trackEvent returns without throwing.
     */
    fun log(
        logId: String = UUID.randomUUID().toString(),
        occurredAt: String = Instant.now().toString(),
        level: String = LEVEL_ERROR,
        category: String,
        page: String? = null,
        actionName: String? = null,
        endpointKey: String? = null,
        errorType: String? = null,
        errorCode: String? = null,
        httpStatus: Int? = null,
        messageKey: String? = null,
        context: Map<String, Any?> = emptyMap(),
        onUploaded: (() -> Unit)? = null,
    ) {
        // Blank categories are dropped before any work, with no upload and no callback.
        if (category.isBlank()) return

        val request = ClientLogEventRequest(
            logId = logId,
            occurredAt = occurredAt,
            level = level,
            category = category,
            page = page,
            actionName = actionName,
            endpointKey = endpointKey,
            errorType = errorType,
            errorCode = errorCode,
            httpStatus = httpStatus,
            messageKey = messageKey,
            context = sanitizeContext(context),
        )
        // Identical events share this key and are throttled together.
        val throttleKey = listOf(
            category,
            page.orEmpty(),
            actionName.orEmpty(),
            endpointKey.orEmpty(),
            errorCode.orEmpty(),
            httpStatus?.toString().orEmpty(),
        ).joinToString("|")

        // log returns at once, and any exception from trackEvent is swallowed by runCatching.
        scope.launch {
            tokenStore.ensureHydratedBlocking()
            // Events refused here never touch lastSentAt, so they do not count against the
            // throttle.
            if (!tokenStore.currentPrivacyAccepted) return@launch
            // The send time is recorded before the upload, so the same key stays blocked for 30
            // seconds even if the upload then fails.
            if (!shouldSend(throttleKey)) return@launch
            runCatching { clientLogsApiService.trackEvent(request) }
                .onSuccess { onUploaded?.invoke() }
        }
    }

    /**
     * Starts from fixed device, session, channel and version fields; caller keys with the same
     * names overwrite them.
     */
    private fun sanitizeContext(input: Map<String, Any?>): Map<String, String> {
        val result = linkedMapOf(
            "anonymous_id" to DeviceIdProvider.deviceId(context),
            "session_id" to sessionId,
            "app_channel" to MoodlyApplication.UMENG_CHANNEL,
            "app_version" to "1.2.5",
        )
        input.forEach { (rawKey, rawValue) ->
            val key = rawKey.trim()
            // Blank keys, null values, keys in sensitiveKeys and values that are blank after
            // trimming are all skipped.
            if (key.isBlank() || isSensitiveKey(key) || rawValue == null) return@forEach
            val value = rawValue.toString().trim()
            if (value.isBlank()) return@forEach
            // Values are cut to 512 chars, or to 4096 for stack keys, so a 600-char value under
            // "screen" keeps only its first 512.
            result[key] = value.take(contextValueLimit(key))
        }
        return result
    }

    private fun contextValueLimit(key: String): Int {
        // Both lookups lowercase the key and keep only letters and digits, so "Stack-Trace"
        // becomes "stacktrace" and "Access-Token" becomes "accesstoken".
        return if (key.lowercase(Locale.ROOT).filter(Char::isLetterOrDigit) in longContextKeys) 4096 else 512
    }

    private fun isSensitiveKey(key: String): Boolean {
        return key.lowercase(Locale.ROOT).filter(Char::isLetterOrDigit) in sensitiveKeys
    }

    private fun shouldSend(key: String, intervalMs: Long = 30_000L): Boolean {
        val now = System.currentTimeMillis()
        val last = lastSentAt[key]
        // Example: a key last sent at 1,000,000 and seen again at 1,010,000 gives 10,000 < 30,000
        // and is dropped; at 1,030,000 it passes and the stored time moves forward.
        if (last != null && now - last < intervalMs) {
            return false
        }
        lastSentAt[key] = now
        return true
    }

    private companion object {
        const val TAG = "ClientLogger"
        const val LEVEL_ERROR = "error"
        const val LEVEL_WARN = "warn"

        val longContextKeys = setOf(
            "crashstack",
            "stacktrace",
            "stacktop",
        )

        /**
         * Matching is exact after normalization, so "phone" is dropped but "user_phone"
         * (normalized to "userphone") is kept.
         */
        val sensitiveKeys = setOf(
            "accesstoken",
            "authorization",
            "avatarurl",
            "chatcontent",
            "code",
            "content",
            "credential",
            "idcard",
            "inneros",
            "innermonologue",
            "lastmessage",
            "mediaurl",
            "message",
            "mobile",
            "nickname",
            "openid",
            "orderinfo",
            "password",
            "payparams",
            "paymentpayload",
            "phone",
            "realname",
            "refreshtoken",
            "signparams",
            "smscode",
            "token",
            "turnstiletoken",
            "unionid",
            "url",
            "verificationcode",
        )
    }

}
