package com.meldabex.moodly.ui.chat

import android.content.Context
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.RegenerateMessageResult
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.model.previewText
import com.meldabex.moodly.data.model.voiceCallSummaryKey
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.update

class ChatDetailViewModel(
    private val appContext: Context
) : BaseViewModel() {

    private val chatSourceStore = ChatSourceStore.shared
    private var deferredRemoteTypingStop = false
    private lateinit var locallyDeletedMessageIds: Set<String>

    private fun mergeSendResult(
        localMessageId: String,
        userMessage: Message,
        assistantMessages: List<Message>
    ) {
        val existingMessages = currentTimelineMessages()

        val normalizedUserMessage = userMessage.normalizedForChatUi()
        // If the user deleted either the local or the server copy before the send returned, the
        // whole exchange, replies included, is marked deleted so later fetches keep it hidden, and
        // nothing from this result is rendered.
        if (isLocallyDeletedMessage(localMessageId) || isLocallyDeletedMessage(normalizedUserMessage.id)) {
            currentChatId?.let { chatId ->
                val deletedIds = buildSet {
                    add(localMessageId)
                    add(normalizedUserMessage.id)
                    assistantMessages.forEach { add(it.id) }
                }
                markMessagesLocallyDeleted(chatId, deletedIds)
            }
            removeMessagesFromTimeline(setOf(localMessageId, normalizedUserMessage.id))
            syncChatListPreviewAfterLocalDelete()
            return
        }

        val visibleAssistantMessages = assistantMessages
            .map { it.normalizedForChatUi() }
            .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
            .filter { it.shouldRender() }
            .filterNot { isLocallyDeletedMessage(it.id) }

        preserveOptimisticUserAck(localMessageId, normalizedUserMessage)
        // Deferred replies are left out of the immediate merge, but they stay in
        // visibleAssistantMessages, so image access, media refresh and the queue at the end still
        // see them.
        val presentedAssistantMessages = visibleAssistantMessages.filterNot(::shouldDeferPresentation)
        val merged = ChatSendResultMerger.apply(
            existingMessages,
            localMessageId,
            normalizedUserMessage,
            presentedAssistantMessages
        )
        _uiState.update { UiState.Success(merged) }
        visibleAssistantMessages.forEach { maybeAutoAccessImage(it) }
        visibleAssistantMessages.forEach { maybeScheduleVoicePlaybackMediaRefresh(it) }
        // The chat list preview follows the user message only when it renders.
        normalizedUserMessage.takeIf { it.shouldRender() }?.let { msg ->
            currentChatId?.let { chatId ->
                chatSourceStore.updateChat(chatId) { chat -> chat.copy(lastMessage = msg.previewText(), lastMessageAt = msg.created_at) }
            }
        }
        enqueueCharacterMessages(visibleAssistantMessages)
    }

    private fun handleRegenerateMessageResult(
        chatId: String,
        result: RegenerateMessageResult,
        optimisticDeletedIds: Set<String>
    ) {
        // Optimistic ids are unioned in so a message removed locally stays hidden even when the
        // server did not list it as deleted.
        val confirmedDeletedIds = result.deletedMessageIds.toSet() + optimisticDeletedIds
        locallyDeletedMessageIds = locallyDeletedMessageIds + confirmedDeletedIds
        synchronized(messageQueue) {
            messageQueue.removeAll { it.id in confirmedDeletedIds }
        }
        val remaining = currentTimelineMessages().filterNot { it.id in confirmedDeletedIds }
        _uiState.update { UiState.Success(remaining) }
        enqueueCharacterMessages(result.assistantMessages)
        _requestTyping.value = false
        // With no replies nothing will be presented later, so both typing flags are cleared here.
        // Otherwise the indicator is left for the queued replies.
        if (result.assistantMessages.isEmpty()) {
            _remoteTyping.value = false
            deferredRemoteTypingStop = false
        } else {
            debouncedMarkRead(chatId)
            result.assistantMessages.lastOrNull()?.let { msg ->
                chatSourceStore.updateChat(chatId) { chat ->
                    chat.copy(lastMessage = msg.previewText(), lastMessageAt = msg.created_at)
                }
            }
        }
    }

    private fun removeMessagesForRegeneration(messageIds: Set<String>) {
        if (messageIds.isEmpty()) return
        optimisticUserMessageIds.removeAll(messageIds)
        synchronized(messageQueue) {
            messageQueue.removeAll { it.id in messageIds }
        }
        _collapsedInnerOSMessageIds.update { it - messageIds }
        _innerOSUnlockLoadingIds.update { it - messageIds }
        _imageAccessLoadingIds.update { it - messageIds }
        // Tracking sets and the queue are cleared even when the timeline is not in Success. Only
        // the list update is skipped.
        val current = _uiState.value as? UiState.Success<List<Message>> ?: return
        _uiState.update { UiState.Success(current.data.filterNot { it.id in messageIds }) }
        syncChatListPreviewAfterLocalDelete()
    }

    private fun removeMessage(messageId: String) {
        optimisticUserMessageIds.remove(messageId)
        val current = _uiState.value as? UiState.Success<List<Message>> ?: return
        val updated = current.data.filter { it.id != messageId }
        _uiState.update { UiState.Success(updated) }
    }

    private fun removeMessagesFromTimeline(messageIds: Set<String>) {
        if (messageIds.isEmpty()) return
        optimisticUserMessageIds.removeAll(messageIds)
        val current = _uiState.value as? UiState.Success<List<Message>> ?: return
        val updated = current.data.filterNot { it.id in messageIds }
        _uiState.update { UiState.Success(updated) }
    }

    internal fun currentTimelineMessages(): List<Message> {
        return (_uiState.value as? UiState.Success<List<Message>>)?.data.orEmpty()
    }

    /**
     * Adds optimistic user messages from the current timeline that the fetched messages don't contain yet.
     */
    private fun mergeFetchedMessagesWithOptimisticUserMessages(fetchedMessages: List<Message>): List<Message> {
        // Local voice call summaries are merged first, then moderation messages, and locally
        // deleted ids are dropped from the combined result.
        val merged = mergeFetchedMessagesWithLocalInputModerationMessages(
            mergeFetchedMessagesWithLocalVoiceCallSummaries(fetchedMessages)
        ).filterNot { isLocallyDeletedMessage(it.id) }
        if (optimisticUserMessageIds.isEmpty()) return merged

        val fetchedIds = merged.mapTo(mutableSetOf()) { it.id }
        val fetchedClientIds = merged
            .asSequence()
            .filter { it.sender_type.equals("user", ignoreCase = true) }
            .map { it.extra.stringValue("client_message_id") }
            .filter { it.isNotBlank() }
            .toSet()
        val existing = currentTimelineMessages()
        val existingIds = existing.mapTo(mutableSetOf()) { it.id }
        val optimisticMessages = existing.filter {
            val clientId = optimisticClientMessageId(it)
            // An optimistic message is kept only while the server has returned neither its id nor
            // its client id. For example, "local_abc" is dropped once a fetched user message
            // carries client_message_id "abc".
            it.id in optimisticUserMessageIds &&
                it.id !in fetchedIds &&
                clientId !in fetchedClientIds &&
                !isLocallyDeletedMessage(it.id)
        }

        // The id set is pruned to optimistic entries still on screen and still unconfirmed, so it
        // cannot grow across fetches.
        optimisticUserMessageIds.retainAll { id ->
            val clientId = id.removePrefix("local_")
            id in existingIds && id !in fetchedIds && clientId !in fetchedClientIds
        }
        return if (optimisticMessages.isEmpty()) {
            merged
        } else {
            sortedDistinctTimeline(merged + optimisticMessages)
        }
    }

    private fun optimisticClientMessageId(message: Message): String =
        message.id.removePrefix("local_").trim()

    private fun mergeFetchedMessagesWithLocalInputModerationMessages(fetchedMessages: List<Message>): List<Message> {
        if (localInputModerationMessages.isEmpty()) return fetchedMessages

        val fetchedIds = fetchedMessages.mapTo(mutableSetOf()) { it.id }
        // Entries are keyed by message id and are dropped from the map once the server returns
        // that id or the message was deleted locally.
        localInputModerationMessages.entries.removeAll { (key, message) ->
            key in fetchedIds || isLocallyDeletedMessage(message.id)
        }

        val locallyKept = localInputModerationMessages.values
            .filter { it.id !in fetchedIds && !isLocallyDeletedMessage(it.id) }
        if (locallyKept.isEmpty()) return fetchedMessages
        return sortedDistinctTimeline(fetchedMessages + locallyKept)
    }

    private fun mergeFetchedMessagesWithLocalVoiceCallSummaries(fetchedMessages: List<Message>): List<Message> {
        if (localVoiceCallSummaryMessages.isEmpty()) return fetchedMessages

        val fetchedIds = fetchedMessages.mapTo(mutableSetOf()) { it.id }
        val fetchedCallKeys = fetchedMessages.mapNotNull { it.voiceCallSummaryKey() }.toSet()
        // Matching by call key lets a server summary with a different id replace the local one.
        if (fetchedCallKeys.isNotEmpty()) {
            localVoiceCallSummaryMessages.entries.removeAll { (_, message) ->
                message.voiceCallSummaryKey()?.let { it in fetchedCallKeys } == true
            }
        }

        val locallyKept = localVoiceCallSummaryMessages.values
            .filter { message ->
                val key = message.voiceCallSummaryKey()
                // A local summary is shown only if neither its id nor its call key came back from
                // the server.
                message.id !in fetchedIds && !(key != null && key in fetchedCallKeys)
            }
        if (locallyKept.isEmpty()) return fetchedMessages
        return sortedDistinctTimeline(fetchedMessages + locallyKept)
    }

    /**
     * Renders the fetched messages; new character messages at the tail are held back and queued for display.
     */
    internal fun renderFetchedMessagesWithQueuedTail(messages: List<Message>, queueTail: Boolean) {
        val previous = currentTimelineMessages()
        val tailIds = newTailMessagesAfter(previous, messages).mapTo(mutableSetOf()) { it.id }
        // New tail messages that must be deferred are withheld first, whether or not queueTail is
        // set.
        val immediateMessages = messages.filterNot { it.id in tailIds && shouldDeferPresentation(it) }
        // On an empty timeline, such as the first load, everything renders at once and nothing is
        // queued.
        val tailMessages = if (queueTail && previous.isNotEmpty()) {
            // Only character messages in the remaining new tail are queued. They are removed from
            // the list now and appear when the queue presents them.
            newTailMessagesAfter(previous, immediateMessages).filter { it.isCharacterMessage() }
        } else {
            emptyList()
        }
        if (tailMessages.isEmpty()) {
            _uiState.update { UiState.Success(immediateMessages) }
            return
        }

        val tailMessageIds = tailMessages.mapTo(mutableSetOf()) { it.id }
        _uiState.update { UiState.Success(immediateMessages.filterNot { msg -> msg.id in tailMessageIds }) }
        val voiceTailCount = tailMessages.count { it.content_type.equals("voice", ignoreCase = true) }
        val latestTailId = tailMessages.lastOrNull()?.id?.voiceChainLogId()
        logVoiceSendChain("queued refresh tail count=${tailMessages.size} voiceCount=$voiceTailCount latest=${latestTailId.orEmpty()}")
        enqueueCharacterMessages(tailMessages)
    }
}
