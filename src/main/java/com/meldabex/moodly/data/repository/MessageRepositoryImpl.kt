package com.meldabex.moodly.data.repository

import android.util.Base64

import com.meldabex.moodly.data.network.toUserFacingMessage

import retrofit2.HttpException

/**
 * These constants are not read by the functions in this file.
 */
private const val CHAT_TURN_NETWORK_ATTEMPTS = 3
private const val CHAT_TURN_RETRY_DELAY_MS = 400L
private const val GENERIC_MESSAGE_SEND_FAILURE = "发送失败，请稍后重试"
private const val RECENT_MESSAGE_RECOVERY_MAX_PAGES = 500
private const val RECENT_MESSAGE_RECOVERY_PAGE_SIZE = 50

fun Throwable.isVoiceCallNoSpeech(): Boolean {
    return this is VoiceCallNoSpeechException
}

fun Throwable.isVoiceCallInterruptOnly(): Boolean {
    return this is VoiceCallInterruptOnlyException
}

fun Throwable.isVoiceCallTtsUnavailable(): Boolean {
    return this is VoiceCallTtsUnavailableException
}

fun Throwable.isVoiceCallIdleNotReady(): Boolean {
    return this is VoiceCallIdleNotReadyException
}

/**
 * The header value is expected to be Base64 of UTF-8 text. Malformed Base64 makes decode throw,
 * and that is mapped to "", the same as a null or blank header.
 */
internal fun decodeVoiceCallHeaderText(value: String?): String {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isBlank()) return ""
    return runCatching {
        String(Base64.decode(trimmed, Base64.DEFAULT), Charsets.UTF_8)
    }.getOrDefault("")
}

internal fun isVoiceCallNoSpeechError(
    statusCode: Int,
    body: String,
): Boolean {
    // Only 4xx responses qualify. A body match alone is not enough, so a 5xx whose body mentions
    // no speech falls through to the TTS check.
    return statusCode in 400..499 && (
        body.contains("ASR_NO_SPEECH") ||
            body.contains("no valid speech", ignoreCase = true) ||
            body.contains("Normal silence audio", ignoreCase = true)
        )
}

internal fun isVoiceCallInterruptOnlyError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 400..499 && (
        body.contains("VOICE_CALL_INTERRUPT_ONLY") ||
            body.contains("voice call interruption accepted", ignoreCase = true)
        )
}

internal fun isVoiceCallIdleNotReadyError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 400..499 && (
        body.contains("VOICE_CALL_IDLE_NOT_READY") ||
            body.contains("voice call idle follow-up is not ready", ignoreCase = true)
        )
}

/**
 * Any 5xx counts as TTS unavailable whatever the body says, so the body argument is ignored.
 */
@Suppress("UNUSED_PARAMETER")
internal fun isVoiceCallTtsUnavailableError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 500..599
}

internal fun Throwable.toVoiceCallControlIfNeeded(): Throwable {
    if (this !is HttpException) {
        return this
    }
    // Reading the error body consumes it, so this is its only read here. If reading fails the body
    // is empty, and then only the 5xx branch can match.
    val body = runCatching { response()?.errorBody()?.string() }.getOrNull().orEmpty()
    // Interrupt-only is tested before no-speech, so a 4xx body containing both markers becomes
    // VoiceCallInterruptOnlyException.
    return when {
        isVoiceCallInterruptOnlyError(code(), body) -> VoiceCallInterruptOnlyException(body)
        isVoiceCallNoSpeechError(code(), body) -> VoiceCallNoSpeechException(body)
        isVoiceCallTtsUnavailableError(code(), body) -> VoiceCallTtsUnavailableException(body)
        isVoiceCallIdleNotReadyError(code(), body) -> VoiceCallIdleNotReadyException(body)
        else -> this
    }
}

fun Throwable.toMessageRepositoryUserVisibleMessage(): String {
    return this.toUserFacingMessage(GENERIC_MESSAGE_SEND_FAILURE)
}
