package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.isVoiceCallSummaryMessage
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class ChatDetailViewModel : BaseViewModel() {
    private val messageRepository = MessageRepository()
    private val chatRepository = ChatRepository()
    private val chatSourceStore = ChatSourceStore.getInstance()
    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)
    private val _chatSummary = MutableStateFlow<ChatItem?>(null)
    private val _chatVoiceSettingsLoaded = MutableStateFlow(false)

    private val _remoteTyping = MutableStateFlow(false)
    private val _requestTyping = MutableStateFlow(false)
    private var replyFallbackJob: Job? = null
    private var activeReplyGate: ReplyOutputGateContext? = null
    private var currentCharacterUid: String? = null

    var currentChatId: String? = null
        private set

    private fun startAmbiguousTurnRecovery(
        chatId: String,
        baselineCharacterMessageId: String,
        replyOutputGateId: String?
    ) {
        // Cancelling any earlier job keeps a single recovery loop running, so two loops can't
        // fight over the typing flags.
        replyFallbackJob?.cancel()
        replyFallbackJob = viewModelScope.launch {
            _remoteTyping.value = true
            // Poll up to 18 times, two seconds apart, until the character's reply shows up.
            repeat(18) {
                delay(2_000)
                // The chat may have been switched while this was suspended. Stop without touching
                // the new chat's state.
                if (currentChatId != chatId) return@launch

                // A commit only counts when a gate id exists and the server returned at least one
                // assistant message. An empty list still polls again.
                val commitSucceeded = replyOutputGateId != null &&
                    when (val commitResult = messageRepository.commitReplyOutputGate(chatId, replyOutputGateId)) {
                        is Resource.Success -> {
                            enqueueCharacterMessages(commitResult.data.assistant_messages)
                            commitResult.data.assistant_messages.isNotEmpty()
                        }
                        is Resource.Error -> false
                        is Resource.Loading -> false
                    }

                val refreshSucceeded = refreshMessages(
                    chatId = chatId,
                    showLoading = false,
                    forceRemoteRefresh = true
                )
                if (currentChatId != chatId) return@launch

                // Both the commit and the refresh must succeed before the gate is cleared, so the
                // shown list reflects the committed reply.
                if (commitSucceeded && refreshSucceeded) {
                    // Only clear the gate this recovery was started for. A newer turn may have
                    // replaced it.
                    if (activeReplyGate?.gateId == replyOutputGateId) {
                        activeReplyGate = null
                        cancelReplyGateTimers()
                    }
                    _requestTyping.value = false
                    _remoteTyping.value = false
                    return@launch
                }

                val currentMessages = (_uiState.value as? UiState.Success<List<Message>>)?.data.orEmpty()
                val latestCharacterMessage = currentMessages.lastOrNull { it.isCharacterMessage() }
                // Even when the commit fails, a character message whose id differs from the
                // baseline shows the reply arrived. A null id never counts.
                if (refreshSucceeded && latestCharacterMessage?.id != null && latestCharacterMessage.id != baselineCharacterMessageId) {
                    _requestTyping.value = false
                    _remoteTyping.value = false
                    return@launch
                }
            }

            // After 18 tries, about 36 seconds, stop showing typing even though no reply was
            // confirmed.
            _requestTyping.value = false
            _remoteTyping.value = false
        }
    }

    /**
     * These failures mean the request may still have reached the server: I/O errors, 408, 429 and
     * 5xx. Any other error counts only if an IOException is somewhere in its cause chain.
     */
    private fun Throwable.isAmbiguousChatTurnFailure(): Boolean {
        return when (this) {
            is IOException -> true
            is HttpException -> {
                code() == 408 ||
                    code() == 429 ||
                    code() >= 500
            }
            else -> generateSequence(this) { it.cause }.any { it is IOException }
        }
    }

    private fun Message.shouldRender(): Boolean {
        // Summary is checked before turn, so a message matching both is still shown.
        if (isVoiceCallSummaryMessage()) return true
        if (isVoiceCallTurnMessage()) return false
        if (!isCharacterMessage()) return true
        // Non-text character content is shown even when its text is blank.
        if (!content_type.equals("text", ignoreCase = true)) return true
        return content.isNotBlank()
    }

    private suspend fun loadChatSummary(chatId: String) {
        when (val result = chatRepository.findChatById(chatId)) {
            is Resource.Success -> {
                result.data?.let(chatSourceStore::upsert)
                _chatSummary.value = result.data
                currentCharacterUid = result.data?.character_uid
            }
            is Resource.Error -> Unit
            is Resource.Loading -> Unit
        }
    }

    private suspend fun restoreCachedSessionSnapshot(chatId: String): Boolean {
        return when (val result = chatRepository.fetchCachedSessionSnapshot(chatId)) {
            is Resource.Success -> {
                // A missing snapshot counts as not restored.
                result.data ?: return false
                result.data.chat?.let { chat ->
                    if (currentChatId == chatId) {
                        chatSourceStore.upsert(chat)
                        _chatSummary.value = chat
                        currentCharacterUid = chat.character_uid
                    }
                }
                result.data.settings?.let { settings ->
                    if (currentChatId == chatId) {
                        applyChatSettings(settings)
                        _chatVoiceSettingsLoaded.value = true
                    }
                }
                // Returns true only when settings were present, even if they were skipped for a
                // switched chat.
                result.data.settings != null
            }
            is Resource.Error -> false
            is Resource.Loading -> false
        }
    }

    private suspend fun loadChatSettings(chatId: String, applyCachedFirst: Boolean = true) {
        if (applyCachedFirst) {
            // The loaded flag is reset so the UI waits for cached or remote settings. The remote
            // result then overrides the cached one.
            _chatVoiceSettingsLoaded.value = false
            when (val cachedResult = chatRepository.fetchCachedSettings(chatId)) {
                is Resource.Success -> {
                    cachedResult.data?.let { settings ->
                        if (currentChatId == chatId) {
                            applyChatSettings(settings)
                            _chatVoiceSettingsLoaded.value = true
                        }
                    }
                }
                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }
        }

        when (val result = chatRepository.fetchSettings(chatId)) {
            is Resource.Success -> {
                if (currentChatId == chatId) {
                    applyChatSettings(result.data)
                    _chatVoiceSettingsLoaded.value = true
                }
            }
            is Resource.Error -> Unit
            is Resource.Loading -> Unit
        }
    }

}
