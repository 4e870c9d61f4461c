package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    private val chatRepository: ChatRepository,
    private val chatSourceStore: ChatSourceStore,
    private val activeChatSession: ActiveChatSession
) : BaseViewModel() {

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)

    private val _remoteTyping = MutableStateFlow(false)

    private var currentChatId: String? = null
    private var replyFallbackJob: Job? = null
    private val markReadInFlightBoundaryByChat = mutableMapOf<String, String>()
    private val lastMarkedReadBoundaryByChat = mutableMapOf<String, String>()

    private fun markReadIfPossible(chatId: String, messages: List<Message>) {
        // Marks read only while this chat is both loaded here and the active session chat.
        if (chatId.isBlank() || currentChatId != chatId || activeChatSession.activeChatId.value != chatId) return
        val latestCharacterMessageId = messages.lastOrNull { it.isCharacterMessage }?.id ?: return
        if (lastMarkedReadBoundaryByChat[chatId] == latestCharacterMessageId) return
        // Skips a second request for the same boundary while one is still pending.
        if (markReadInFlightBoundaryByChat[chatId] == latestCharacterMessageId) return

        markReadInFlightBoundaryByChat[chatId] = latestCharacterMessageId
        // Messages are marked read locally before the server call and are not reverted if it
        // fails.
        markLocalMessagesReadThrough(latestCharacterMessageId)
        viewModelScope.launch {
            try {
                when (chatRepository.markRead(chatId, latestCharacterMessageId)) {
                    is Resource.Success -> {
                        // Only success records the boundary, so after an error the next call with
                        // the same latest message retries.
                        lastMarkedReadBoundaryByChat[chatId] = latestCharacterMessageId
                        chatSourceStore.updateChat(chatId) { chat ->
                            chat.copy(unreadCount = 0)
                        }
                    }
                    is Resource.Error,
                    is Resource.Loading -> Unit
                }
            } finally {
                // A newer call may have replaced the in-flight boundary for this chat, so only the
                // entry this call set is removed.
                if (markReadInFlightBoundaryByChat[chatId] == latestCharacterMessageId) {
                    markReadInFlightBoundaryByChat.remove(chatId)
                }
            }
        }
    }

    private fun markLocalMessagesReadThrough(messageId: String) {
        val currentState = _uiState.value
        if (currentState !is UiState.Success) return
        val currentMessages = currentState.data
        val messageIndex = currentMessages.indexOfLast { it.id == messageId }
        if (messageIndex < 0) return

        val updatedMessages = currentMessages.mapIndexed { index, message ->
            if (index <= messageIndex && message.isCharacterMessage) {
                message.copy(isRead = true)
            } else {
                message
            }
        }
        _uiState.update { UiState.Success(updatedMessages) }
    }

    // Polls for a new character reply up to 18 times, 2 s apart, while showing the typing indicator.
    private fun startReplyFallback(chatId: String, baselineCharacterMessageId: String?) {
        // Only one poll loop runs at a time.
        replyFallbackJob?.cancel()
        replyFallbackJob = viewModelScope.launch {
            _remoteTyping.value = true
            repeat(18) {
                delay(2000)
                // Stops polling once another chat is loaded.
                if (currentChatId != chatId) return@launch
                refreshMessages(chatId, showLoading = false, forceRemoteRefresh = true)
                val latestCharacterId = (_uiState.value as? UiState.Success)
                    ?.data
                    ?.lastOrNull { it.isCharacterMessage }
                    ?.id
                // A null baseline means any character message ends the wait.
                if (latestCharacterId != null && latestCharacterId != baselineCharacterMessageId) {
                    _remoteTyping.value = false
                    return@launch
                }
            }
            // All 18 polls (about 36 s) found no new reply.
            _remoteTyping.value = false
        }
    }

}
