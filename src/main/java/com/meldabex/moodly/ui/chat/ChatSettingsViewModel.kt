package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.VoiceOption

/**
 * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
 */
private const val RECENT_HISTORY_WINDOW_MILLIS = 30L * 24L * 60L * 60L * 1000L

/**
 * Returns null for a blank id, a mock provider or a status other than "ready"; a blank name falls
 * back to the id.
 */
internal fun MyVoiceItem.toVoiceOption(): VoiceOption? {
    val safeId = id.trim().takeIf { it.isNotBlank() } ?: return null
    val normalizedProvider = provider?.trim()?.lowercase()
    // Mock voices are never offered as options.
    if (normalizedProvider == "mock" || normalizedProvider == "mock_clone") {
        return null
    }
    if (!status.equals("ready", ignoreCase = true)) {
        return null
    }
    return VoiceOption(
        voiceId = safeId,
        displayName = name.trim().ifBlank { safeId },
        gender = gender,
        previewUrl = previewUrl,
        voiceType = "cloned",
        sampleText = sampleText
    )
}

internal fun ChatSettingsUiState.applySettings(settings: ChatSettingsResponse): ChatSettingsUiState {
    // Voice id is resolved first because frequency is forced to "never" when no voice is set.
    val resolvedVoiceId = normalizeVoiceId(settings.voiceId)
    return copy(
        voiceId = resolvedVoiceId,
        voiceFrequency = normalizeVoiceFrequencyForVoice(
            voiceId = resolvedVoiceId,
            value = settings.voiceFrequency
        ),
        imageViewMode = settings.imageViewMode,
        replyMode = normalizeReplyMode(settings.replyMode),
        stickerFrequency = normalizeStickerFrequency(settings.stickerFrequency),
        pokeReceiveSuffix = normalizePokeSuffix(settings.pokeReceiveSuffix),
        pokeSendSuffix = normalizePokeSuffix(settings.pokeSendSuffix),
        chatBackground = normalizeChatBackground(settings.chatBackground),
        errorMessage = null
    )
}

internal fun normalizeVoiceId(value: String?): String? =
    value?.trim()?.takeIf { it.isNotBlank() }

/**
 * Off when there is no voice id or frequency normalizes to "never", e.g. "OFF" or "none".
 */
internal fun isVoiceDisabled(settings: ChatSettingsResponse): Boolean {
    return normalizeVoiceId(settings.voiceId) == null ||
        normalizeVoiceFrequency(settings.voiceFrequency) == "never"
}

/**
 * Unknown, blank or null values become "sometimes", not "never".
 */
internal fun normalizeVoiceFrequency(value: String?): String {
    return when (value?.trim()?.lowercase()) {
        "always" -> "always"
        "often" -> "often"
        "never", "off", "none" -> "never"
        else -> "sometimes"
    }
}

internal fun normalizeVoiceFrequencyForVoice(voiceId: String?, value: String?): String {
    if (voiceId.isNullOrBlank()) return "never"
    return normalizeVoiceFrequency(value)
}

/**
 * Case-sensitive: "Wechat" falls back to "action".
 */
internal fun normalizeReplyMode(value: String?): String =
    value?.trim()?.takeIf { it == "action" || it == "wechat" || it == "novel" } ?: "action"

internal fun normalizeStickerFrequency(value: String?): String =
    value?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: "moderate"

/**
 * Keeps at most 60 characters after trimming; null becomes "".
 */
internal fun normalizePokeSuffix(value: String?): String =
    value?.trim()?.take(60).orEmpty()

internal fun normalizeChatBackground(value: String?): String =
    value?.trim()?.takeIf { it.isNotBlank() } ?: "#FFFFFF"

/**
 * Only the last 8 characters go into logs, e.g. "abc123456789" gives "23456789".
 */
internal fun String.chatSettingsLogId(): String =
    trim().takeLast(8).ifBlank { "unknown" }

internal fun String?.voiceLogValue(): String =
    this?.trim()?.takeIf { it.isNotBlank() } ?: "none"

internal fun ChatItem.displayCharacterName(): String =
    character_name.takeIf { it.isNotBlank() } ?: "聊天对象"

internal fun logChatVoiceSettings(message: String) {}
