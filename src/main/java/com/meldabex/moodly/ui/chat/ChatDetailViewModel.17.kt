package com.meldabex.moodly.ui.chat

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    private val appContext: Context,
    private val messageRepository: MessageRepository
) : BaseViewModel() {

    private val chatRefreshCoordinator = ChatRefreshCoordinator
    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)
    private val _hasMore = MutableStateFlow(false)
    private var currentChatId: String? = null
    private var beforeMessageId: String? = null
    private var markReadJob: Job? = null

    /**
     * If any of the three ids was deleted locally, all three are marked deleted and removed, so
     * the ack cannot bring a deleted message back under another id.
     */
    internal fun handleUserMessageAck(clientMessageId: String, serverMessage: Message) {
        val localId = "local_$clientMessageId"
        currentChatId?.let { chatId ->
            if (
                isLocallyDeletedMessage(localId) ||
                isLocallyDeletedMessage(clientMessageId) ||
                isLocallyDeletedMessage(serverMessage.id)
            ) {
                markMessagesLocallyDeleted(chatId, setOf(localId, clientMessageId, serverMessage.id))
                removeMessagesFromTimeline(setOf(localId, clientMessageId, serverMessage.id))
                syncChatListPreviewAfterLocalDelete()
                return
            }
        }
        val currentMessages = currentTimelineMessages()
        // Prefer the exact local id, then the client id, then an optimistic user message with the same content.
        val targetLocalId = currentMessages.firstOrNull { it.id == localId }?.id
            ?: currentMessages.firstOrNull { it.id == clientMessageId }?.id
            ?: currentMessages.firstOrNull {
                it.id.startsWith("local_") &&
                    it.sender_type.equals("user", ignoreCase = true) &&
                    it.content == serverMessage.content
            }?.id
            ?: localId

        // If no candidate matches, the unmatched localId is passed, so the server message is
        // handed over without a timeline match.
        replaceMessage(targetLocalId, serverMessage)
    }

    private fun debouncedMarkRead(chatId: String) {
        // Each call cancels the pending one, so repeated refreshes within 350 ms mark read once,
        // using the state at that moment.
        markReadJob?.cancel()
        markReadJob = viewModelScope.launch {
            delay(350L)
            // Nothing is marked read unless messages are actually shown when the delay ends.
            val successState = _uiState.value as? UiState.Success ?: return@launch
            markReadIfPossible(chatId, successState.data)
        }
    }

    private fun observeRefreshRequests() {
        viewModelScope.launch {
            chatRefreshCoordinator.detailRefreshRequests.collect { chatId ->
                if (currentChatId != chatId) {
                    // Refresh requests for other chats are ignored.
                    return@collect
                }
                refreshMessages(chatId = chatId, showLoading = true)
            }
        }
    }

    private suspend fun refreshMessages(
        chatId: String,
        showLoading: Boolean,
        forceRemoteRefresh: Boolean = false
    ): Boolean {
        // The fetch suspends, and the chat may change meanwhile, so currentChatId is rechecked
        // before and after the call.
        if (currentChatId != chatId) {
            return false
        }
        // Messages already on screen are never swapped for a loading state.
        if (showLoading && _uiState.value !is UiState.Success) {
            _uiState.update { UiState.Loading }
        }
        return when (
            val result = if (currentTimelineMessages().isEmpty() || forceRemoteRefresh) {
                messageRepository.fetchMessages(chatId = chatId, beforeMessageId = null, pageSize = 20)
            } else {
                messageRepository.fetchCachedMessages(chatId = chatId, beforeMessageId = null, pageSize = 20)
            }
        ) {
            is Resource.Loading -> {
                if (currentChatId != chatId) {
                    return false
                }
                if (showLoading && _uiState.value !is UiState.Success) {
                    _uiState.update { UiState.Loading }
                }
                false
            }

            is Resource.Success -> {
                if (currentChatId != chatId) {
                    return false
                }
                var renderedMessages = result.data.items
                    .map { it.normalizedForChatUi() }
                    .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
                    .filter { it.shouldRender() }
                    .filterNot { isLocallyDeletedMessage(it.id) }
                    .let(::sortedDistinctTimeline)
                    .let(::mergeFetchedMessagesWithOptimisticUserMessages)
                // Fetched messages are merged into what is on screen, so messages outside the
                // fetched page are kept.
                val cachedMessages = currentTimelineMessages()
                if (cachedMessages.isNotEmpty()) {
                    renderedMessages = sortedDistinctTimeline(
                        ChatHistoryMessageMerger.merge(
                            remoteMessages = renderedMessages,
                            cachedMessages = cachedMessages
                        )
                    )
                }
                _hasMore.value = result.data.hasMore
                // The paging cursor is kept while its message is still rendered. Otherwise it
                // restarts from the oldest fetched message.
                if (beforeMessageId.isNullOrBlank() || renderedMessages.none { it.id == beforeMessageId }) {
                    beforeMessageId = result.data.oldestFetchedMessageId
                }
                renderFetchedMessagesWithQueuedTail(
                    messages = renderedMessages,
                    queueTail = !showLoading
                )
                renderedMessages.forEach(::maybeScheduleVoicePlaybackMediaRefresh)
                debouncedMarkRead(chatId)
                true
            }

            is Resource.Error -> {
                if (currentChatId != chatId) {
                    return false
                }
                // A failed background refresh keeps the current messages, and only a visible
                // refresh shows the error over them.
                if (showLoading || _uiState.value !is UiState.Success) {
                    _uiState.update {
                        UiState.Error(result.throwable, result.message)
                    }
                }
                false
            }
        }
    }

    private suspend fun restoreCachedMessagesIfNeeded(chatId: String): Boolean {
        return when (val cachedResult = messageRepository.fetchCachedMessages(chatId, pageSize = 20)) {
            is Resource.Success -> {
                if (currentChatId != chatId) {
                    return false
                }
                val renderedMessages = cachedResult.data.items
                    .map { it.normalizedForChatUi() }
                    .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
                    .filter { it.shouldRender() }
                    .filterNot { isLocallyDeletedMessage(it.id) }
                    .let(::sortedDistinctTimeline)
                // An empty result returns false so the caller can fall back to another source.
                if (renderedMessages.isEmpty()) {
                    false
                } else {
                    captureLocalInputModerationMessages(renderedMessages)
                    _hasMore.value = cachedResult.data.hasMore
                    beforeMessageId = cachedResult.data.oldestFetchedMessageId
                    renderFetchedMessagesWithQueuedTail(
                        messages = sortedDistinctTimeline(
                            ChatHistoryMessageMerger.merge(
                                remoteMessages = renderedMessages,
                                cachedMessages = currentTimelineMessages()
                            )
                        ),
                        queueTail = currentTimelineMessages().isNotEmpty()
                    )
                    renderedMessages.forEach(::maybeScheduleVoicePlaybackMediaRefresh)
                    true
                }
            }

            is Resource.Error,
            is Resource.Loading -> false
        }
    }

    /**
     * Reads a synchronous in-memory snapshot and replaces the state outright, with no merge
     * against current messages.
     */
    private fun applyFirstScreenMemorySnapshot(chatId: String): Boolean {
        val snapshot = messageRepository.firstScreenMemorySnapshot(chatId) ?: return false
        val renderedMessages = snapshot.items
            .map { it.normalizedForChatUi() }
            .map { SensitiveContentFilter.filteredOutputMessage(appContext, it) }
            .filter { it.shouldRender() }
            .filterNot { isLocallyDeletedMessage(it.id) }
            .let(::sortedDistinctTimeline)
        if (renderedMessages.isEmpty()) {
            return false
        }

        captureLocalInputModerationMessages(renderedMessages)
        _hasMore.value = snapshot.hasMore
        beforeMessageId = snapshot.oldestFetchedMessageId
        _uiState.update { UiState.Success(renderedMessages) }
        renderedMessages.forEach(::maybeScheduleVoicePlaybackMediaRefresh)
        return true
    }

}
