package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.TimelineSortUtils
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isVoiceCallSummaryMessage
import com.meldabex.moodly.data.model.previewText
import com.meldabex.moodly.data.model.voiceCallSummaryKey
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.ui.base.BaseViewModel
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {
    private var beforeMessageId: String? = null
    private var currentChatId: String? = null
    private val chatSourceStore = ChatSourceStore(appContext)
    private val messageRepository = MessageRepository()
    private val analyticsTracker = AnalyticsTracker(appContext)

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)

    private val optimisticUserMessageIds = mutableSetOf<String>()
    private var locallyDeletedMessageIds: Set<String> = emptySet()
    private val localInputModerationMessages = linkedMapOf<String, Message>()

    // Messages in nextMessages that come after the last message of previousMessages.
    private fun newTailMessagesAfter(
        previousMessages: List<Message>,
        nextMessages: List<Message>
    ): List<Message> {
        val anchorId = previousMessages.lastOrNull()?.id ?: return emptyList()
        val anchorIndex = nextMessages.indexOfFirst { it.id == anchorId }
        // No tail when the old last message is missing from the new list or is still its last
        // element.
        if (anchorIndex < 0 || anchorIndex >= nextMessages.lastIndex) {
            return emptyList()
        }
        return nextMessages.drop(anchorIndex + 1)
    }

    // Drops blank and repeated ids and repeated voice call summaries, then sorts chronologically.
    private fun sortedDistinctTimeline(messages: List<Message>): List<Message> {
        val seenMessageIds = mutableSetOf<String>()
        val seenVoiceSummaryKeys = mutableSetOf<String>()
        val distinct = messages.filter { message ->
            val normalizedId = message.id.trim()
            if (normalizedId.isBlank()) return@filter false
            // The first message with a given trimmed id wins; later copies are dropped before
            // their summary key is checked.
            if (!seenMessageIds.add(normalizedId)) return@filter false

            val summaryKey = message.voiceCallSummaryKey()
            if (!message.isVoiceCallSummaryMessage()) {
                return@filter true
            }

            if (summaryKey.isNullOrBlank()) {
                return@filter true
            }

            // add returns false for a key already seen, so only the first summary per key is kept.
            seenVoiceSummaryKeys.add(summaryKey)
        }
        return TimelineSortUtils.sortMessagesChronologically(distinct)
    }

    private fun isLocallyDeletedMessage(messageId: String): Boolean {
        return messageId.trim() in locallyDeletedMessageIds
    }

    private fun localDeletionIdsFor(messageId: String): Set<String> {
        val normalized = messageId.trim()
        if (normalized.isBlank()) return emptySet()
        val ids = mutableSetOf(normalized)
        // "local_abc" yields {"local_abc", "abc"}, so both the optimistic id and the bare id are
        // hidden.
        if (normalized.startsWith("local_")) {
            normalized.removePrefix("local_").takeIf { it.isNotBlank() }?.let(ids::add)
        }
        return ids
    }

    private fun markMessagesLocallyDeleted(
        chatId: String,
        messageIds: Collection<String>
    ) {
        val normalized = messageIds
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()
        if (chatId.isBlank() || normalized.isEmpty()) return

        // Hidden at once so the UI can drop the messages before the repository call returns. On
        // error the merged set stays as it is.
        locallyDeletedMessageIds = locallyDeletedMessageIds + normalized
        viewModelScope.launch {
            when (val result = messageRepository.hideMessagesLocally(chatId, normalized)) {
                is Resource.Success -> {
                    // A result that arrives after switching chats is ignored, so another chat's
                    // hidden ids never replace this one's.
                    if (currentChatId == chatId) {
                        // The repository's set replaces the local one, so ids it holds beyond
                        // those just added take effect too.
                        locallyDeletedMessageIds = result.data
                    }
                }

                is Resource.Error, is Resource.Loading -> Unit
            }
        }
    }

    // Keeps the server id of an acknowledged user message in the optimistic set.
    private fun preserveOptimisticUserAck(localId: String, normalizedUserMessage: Message) {
        if (!normalizedUserMessage.sender_type.equals("user", ignoreCase = true)) return
        val candidateLocalIds = buildList {
            add(localId)
            // The acknowledged id may lack the prefix, so both forms are tried. any stops at the
            // first id removed.
            if (!localId.startsWith("local_")) add("local_$localId")
        }
        val matched = candidateLocalIds.any { optimisticUserMessageIds.remove(it) }
        // A prefixed local id always hands over to the server id, even when it was not in the set.
        if (matched || localId.startsWith("local_")) {
            optimisticUserMessageIds += normalizedUserMessage.id
        }
    }

    private fun syncChatListPreviewAfterLocalDelete() {
        val chatId = currentChatId ?: return
        val timeline = (_uiState.value as? UiState.Success)?.data ?: return
        val latestMessage = timeline.lastOrNull()
        // The oldest remaining message becomes the new paging anchor; null when the timeline is
        // empty.
        beforeMessageId = timeline.firstOrNull()?.id
        chatSourceStore.updateChat(chatId) { chat ->
            chat.copy(
                last_message_preview = latestMessage?.let { it.previewText() }.orEmpty(),
                updated_at = latestMessage?.created_at.orEmpty()
            )
        }
    }

    private fun markLocalInputModerationExtra(extra: MutableMap<String, Any>) {
        extra["local_moderation"] = true
        extra["moderation_scope"] = "input"
        extra["moderation_action"] = "masked_local"
    }

    private fun recordLocalInputModerationMessage(message: Message) {
        if (!isLocalInputModerationMessage(message)) return
        // Keyed by id, so a later copy replaces an earlier one while keeping its first position.
        localInputModerationMessages[message.id] = message
        // Nothing is persisted until a chat is open.
        currentChatId?.let { chatId ->
            viewModelScope.launch {
                messageRepository.persistLocalMessage(chatId, message)
            }
        }
    }

    private fun captureLocalInputModerationMessages(messages: List<Message>) {
        messages.forEach(::recordLocalInputModerationMessage)
    }

    private fun isLocalInputModerationMessage(message: Message): Boolean {
        // Both flags must match, as markLocalInputModerationExtra writes them.
        return booleanValue(message.extra, "local_moderation") &&
            stringValue(message.extra, "moderation_scope").equals("input", ignoreCase = true)
    }

    private fun trackSensitiveInputBlocked(
        contentType: String,
        clientMessageId: String,
        surface: String,
        textLength: Int
    ) {
        analyticsTracker.track(
            "chat_sensitive_input_block",
            mapOf(
                "page" to "chat_detail",
                "source" to "local_input_filter",
                "chat_id" to (currentChatId ?: ""),
                "client_message_id" to clientMessageId,
                "content_type" to contentType,
                "surface" to surface,
                "action" to "masked_local",
                "text_length" to textLength.coerceAtLeast(0)
            )
        )
    }

    private fun currentTimestamp(): String = OffsetDateTime.now().toString()

    private fun formatVoiceCallSummaryDuration(seconds: Int): String {
        // Minutes are not capped: 125 gives "02:05", 6000 gives "100:00", and -5 gives "00:00".
        val safeSeconds = seconds.coerceAtLeast(0)
        val minutes = safeSeconds / 60
        val remainingSeconds = safeSeconds % 60
        return "${minutes.toString().padStart(2, '0')}:${remainingSeconds.toString().padStart(2, '0')}"
    }

    private fun stringValue(map: Map<String, Any?>, key: String): String {
        return when (val value = map[key]) {
            is String -> value.trim()
            is Number -> value.toString()
            is Boolean -> value.toString()
            else -> ""
        }
    }

    private fun booleanValue(map: Map<String, Any?>, key: String): Boolean {
        return when (val value = map[key]) {
            is Boolean -> value
            is String -> value.equals("true", ignoreCase = true)
            is Number -> value.toInt() != 0
            else -> false
        }
    }
}
