package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import java.util.LinkedList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {
    private val messageRepository = MessageRepository.getInstance()

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)

    private val _events = MutableSharedFlow<ChatDetailEvent>()

    private val _imageAccessLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    private val _innerOSUnlockLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    private val _collapsedInnerOSMessageIds = MutableStateFlow<Set<String>>(emptySet())
    private val _remoteTyping = MutableStateFlow(false)
    private val _requestTyping = MutableStateFlow(false)
    private val messageQueue = LinkedList<Message>()
    private var locallyDeletedMessageIds: Set<String> = emptySet()

    var currentChatId: String? = null
        private set

    private var activeReplyGate: ReplyOutputGateContext? = null
    private var deferredRemoteTypingStop: Boolean = false
    private var regenerationInFlight = false

    fun refreshVoiceTranscript(messageId: String) {
        val chatId = currentChatId ?: return
        val success = _uiState.value as? UiState.Success<List<Message>> ?: return
        val target = success.data.firstOrNull { it.id == messageId } ?: return
        // Only voice messages (case-insensitive match) trigger a refresh. Other types are ignored.
        if (!target.content_type.equals("voice", ignoreCase = true)) return
        viewModelScope.launch {
            refreshMessages(chatId, forceRefresh = false)
        }
    }

    fun deleteMessageLocally(messageId: String) {
        val normalizedMessageId = messageId.trim()
        if (normalizedMessageId.isBlank()) return
        val chatId = currentChatId
        // May expand to more ids than the one passed. Every step below uses the full set.
        val idsToDelete = localDeletionIdsFor(normalizedMessageId)

        if (chatId != null) {
            markMessagesLocallyDeleted(chatId, idsToDelete)
        } else {
            // With no chat open, the ids are only kept in memory.
            locallyDeletedMessageIds = locallyDeletedMessageIds + idsToDelete
        }

        // The queue is a plain LinkedList, so access goes through its lock.
        synchronized(messageQueue) {
            messageQueue.removeAll { it.id in idsToDelete }
        }

        val gate = activeReplyGate
        // If the pending reply belongs to a deleted message, its gate, timers and typing indicator
        // are dropped.
        if (gate != null && gate.localMessageId != null && gate.localMessageId in idsToDelete) {
            activeReplyGate = null
            cancelReplyGateTimers()
            _requestTyping.value = false
        }

        _collapsedInnerOSMessageIds.update { ids -> ids - idsToDelete }
        _innerOSUnlockLoadingIds.update { ids -> ids - idsToDelete }
        _imageAccessLoadingIds.update { ids -> ids - idsToDelete }

        removeMessagesFromTimeline(idsToDelete)
        syncChatListPreviewAfterLocalDelete()
    }

    fun canRegenerateMessage(message: Message): Boolean {
        return isCharacterMessage(message) &&
            !message.is_proactive &&
            !message.interaction_id.isNullOrBlank()
    }

    fun regenerateMessage(chatId: String, message: Message) {
        // Checked first so a second tap during a regeneration does nothing. The flag is set only
        // after validation passes, and it is cleared in the finally block, so an early return or
        // an exception never leaves it stuck.
        if (regenerationInFlight) return
        if (!canRegenerateMessage(message)) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("这条消息暂不支持重新生成"))
            }
            return
        }
        val interactionId = message.interaction_id?.trim().orEmpty()
        val success = _uiState.value as? UiState.Success<List<Message>> ?: return
        val oldTimeline = success.data
        if (oldTimeline.isEmpty()) return
        if (oldTimeline.none { it.id == message.id }) return

        // Set before the launch so a call made before the coroutine starts is also rejected.
        regenerationInFlight = true
        // Collects every character message that shares the interaction id, not just the tapped
        // one. On failure, this whole group is restored.
        val oldAssistantMessages = oldTimeline.filter { item ->
            isCharacterMessage(item) && item.interaction_id == interactionId
        }
        val optimisticDeletedIds = oldAssistantMessages.map { it.id }.toSet()
        _requestTyping.value = true

        viewModelScope.launch {
            try {
                when (val result = messageRepository.regenerateMessage(chatId, message.id)) {
                    is Resource.Success -> {
                        handleRegenerateMessageResult(
                            chatId = chatId,
                            result = result.data,
                            optimisticDeletedIds = optimisticDeletedIds
                        )
                    }
                    is Resource.Error -> {
                        // On error, all typing state is cleared, including a pending deferred
                        // stop, so no indicator stays visible.
                        _requestTyping.value = false
                        _remoteTyping.value = false
                        deferredRemoteTypingStop = false
                        restoreMessagesAfterFailedRegeneration(oldAssistantMessages)
                        val errorMessage = result.message ?: "重新生成失败，请稍后重试"
                        // A candy shortfall opens the balance prompt, tagged with the send-message
                        // source. Any other error is shown as a toast.
                        if (isCandyInsufficientMessage(errorMessage)) {
                            val fallbackBalance = fetchCurrentCandyBalance()
                            _events.emit(
                                ChatDetailEvent.ShowCandyInsufficient(
                                    candy = fallbackBalance,
                                    source = CandyInsufficientSource.SEND_MESSAGE
                                )
                            )
                        } else {
                            _events.emit(ChatDetailEvent.ShowToast(errorMessage))
                        }
                    }
                    is Resource.Loading -> Unit
                }
            } finally {
                regenerationInFlight = false
            }
        }
    }

    private fun restoreMessagesAfterFailedRegeneration(messages: List<Message>) {
        if (messages.isEmpty()) return
        val success = _uiState.value as? UiState.Success<List<Message>> ?: return
        // The old replies are merged into whatever the timeline holds now, because it may have
        // changed while the request ran.
        val restored = sortedDistinctTimeline(success.data + messages)
        _uiState.update { UiState.Success(restored) }
        syncChatListPreviewAfterLocalDelete()
    }

}
