package com.meldabex.moodly.ui.chat

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.imageStatus
import com.meldabex.moodly.data.model.imageViewModeSnapshot
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.isFreeImageEligible
import com.meldabex.moodly.data.model.isLockedImagePlaceholder
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.ui.base.BaseViewModel
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    private val youthModeStore: YouthModeStore
) : BaseViewModel() {
    companion object {
        /**
         * Nine refreshes spread over 84200 ms (about 84 s) in total, with gaps widening from 1.2 s
         * to 28 s.
         */
        private val VOICE_PLAYBACK_READY_REFRESH_DELAYS_MS = longArrayOf(
            1200L,
            1600L,
            2400L,
            4000L,
            6000L,
            9000L,
            13000L,
            19000L,
            28000L
        )
    }

    private var currentChatId: String? = null
    private val voicePlaybackReadinessRefreshIds = mutableSetOf<String>()
    private val voicePlaybackReadinessExhaustedIds = mutableSetOf<String>()

    private fun maybeScheduleVoicePlaybackMediaRefresh(message: Message) {
        val chatId = currentChatId ?: return
        if (!shouldRefreshVoicePlaybackMedia(message)) return
        // The chat id is part of the key, so equal message ids in different chats are tracked
        // separately.
        val refreshKey = "$chatId:${message.id}"
        // Keys whose full delay schedule ran out are never polled again; a later hit removes the
        // key.
        if (refreshKey in voicePlaybackReadinessExhaustedIds) return
        // add() returns false while a poll for this chat and message is already running, so each
        // key has at most one poll.
        if (!voicePlaybackReadinessRefreshIds.add(refreshKey)) return
        viewModelScope.launch {
            try {
                logVoiceSendChain("ready refresh scheduled message=${voiceChainLogId(message.id)}")
                // Poll with growing delays until the lazily generated voice media URL shows up.
                VOICE_PLAYBACK_READY_REFRESH_DELAYS_MS.forEachIndexed { _, delayMs ->
                    delay(delayMs)
                    // Switching chats ends this poll; the refresh would otherwise target a chat no
                    // longer shown.
                    if (currentChatId != chatId) return@launch
                    val current = currentTimelineMessages().firstOrNull { it.id == message.id }
                    // Stop once the message has left the timeline or no longer qualifies, for
                    // example when it already has a URL.
                    if (current == null || !shouldRefreshVoicePlaybackMedia(current)) return@launch
                    refreshMessages(chatId, false)
                    val refreshed = currentTimelineMessages().firstOrNull { it.id == message.id }
                    if (!refreshed?.media_url.isNullOrBlank()) {
                        voicePlaybackReadinessExhaustedIds.remove(refreshKey)
                        logVoiceSendChain("ready refresh hit message=${voiceChainLogId(message.id)} delayMs=$delayMs")
                        return@launch
                    }
                    val status = refreshed?.extra?.let { stringValue(it, "voice_tts_status") }.orEmpty()
                    // A failed TTS status ends polling without marking the key exhausted.
                    if (status.equals("failed", ignoreCase = true)) {
                        logVoiceSendChain("ready refresh stopped message=${voiceChainLogId(message.id)} status=failed")
                        return@launch
                    }
                }
                // Only reached when no refresh produced a URL or a failed status.
                voicePlaybackReadinessExhaustedIds += refreshKey
                logVoiceSendChain("ready refresh exhausted message=${voiceChainLogId(message.id)}")
            } finally {
                // Runs on every exit, including early returns and cancellation, so the key can be
                // scheduled again later.
                voicePlaybackReadinessRefreshIds -= refreshKey
            }
        }
    }

    private fun shouldRefreshVoicePlaybackMedia(message: Message): Boolean {
        if (!message.isCharacterMessage()) return false
        if (!message.content_type.equals("voice", ignoreCase = true)) return false
        if (!message.media_url.isNullOrBlank()) return false
        val delivery = stringValue(message.extra, "voice_tts_delivery")
        val status = stringValue(message.extra, "voice_tts_status")
        return delivery.equals("lazy", ignoreCase = true) ||
            booleanValue(message.extra, "voice_tts_lazy") ||
            status.equals("pending", ignoreCase = true) ||
            status.equals("generating", ignoreCase = true) ||
            status.equals("ready", ignoreCase = true)
    }

    /**
     * Logs only the first 8 characters of the trimmed id, so "abcdef123456" becomes "abcdef12".
     */
    private fun voiceChainLogId(id: String): String =
        id.trim().take(8).ifBlank { "unknown" }

    private fun voiceLogValue(value: String?): String = value?.trim()?.takeIf { it.isNotBlank() } ?: "none"

    private fun voiceGenerationLogSummary(messages: List<Message>): String {
        val voiceMessages = messages.filter { it.content_type.equals("voice", ignoreCase = true) }
        if (voiceMessages.isEmpty()) return "voiceReplies=0"
        return voiceMessages.joinToString(prefix = "voiceReplies=[", postfix = "]") { message ->
            val voiceId = voiceExtraLogValue(message.extra, "voice_id")
            val speakerId = voiceExtraLogValue(message.extra, "voice_speaker_id")
            val provider = voiceExtraLogValue(message.extra, "voice_provider")
            val status = voiceExtraLogValue(message.extra, "voice_tts_status")
            val media = voiceMediaLogSource(message.media_url)
            "id=${voiceChainLogId(message.id)} voice=$voiceId speaker=$speakerId provider=$provider status=$status media=$media"
        }
    }

    private fun voiceExtraLogValue(values: Map<String, Any?>, key: String): String =
        values[key]?.let { value ->
            when (value) {
                is String -> value.trim().takeIf { it.isNotBlank() } ?: "none"
                is Number, is Boolean -> value.toString()
                else -> "none"
            }
        } ?: "none"

    private fun voiceMediaLogSource(value: String?): String {
        val raw = value?.trim()?.takeIf { it.isNotBlank() } ?: return "none"
        val uri = runCatching { android.net.Uri.parse(raw) }.getOrNull() ?: return "invalid_uri"
        val scheme = uri.scheme.orEmpty()
        val host = uri.host?.takeIf { it.isNotBlank() } ?: "local"
        val path = uri.pathSegments.takeLast(3).joinToString("/").ifBlank {
            uri.lastPathSegment?.takeIf { it.isNotBlank() } ?: "no_path"
        }
        return "$scheme://$host/$path"
    }

    private fun isMissingLocalFileUri(value: String): Boolean {
        if (!value.startsWith("file://", ignoreCase = true)) return false
        return runCatching {
            val path = Uri.parse(value).path?.takeIf { it.isNotBlank() }
            path != null && !File(path).exists()
        }.getOrDefault(false)
    }

    private fun maybeAutoAccessImage(message: Message) {
        if (youthModeStore.isEnabledNow()) return
        val chatId = currentChatId ?: return
        if (!message.isLockedImagePlaceholder()) return
        if (!message.isCharacterMessage()) return
        if (imageStatus(message) != "pending_locked") return
        // Auto-access needs either the auto_view mode or free-image eligibility.
        if (imageViewModeSnapshot(message) != "auto_view" && !message.isFreeImageEligible()) return
        requestImageAccess(
            chatId = chatId,
            message = message,
            selectedMode = null,
            suppressDialogs = false
        )
    }
}
