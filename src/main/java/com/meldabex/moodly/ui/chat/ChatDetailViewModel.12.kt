package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.ChatLatencyTrace
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.SendMessageResult
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {
    private val messageRepository: MessageRepository = DependencyContainer.messageRepository
    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)
    /**
     * The buffer lets up to 16 events queue for slow collectors before emit suspends.
     */
    private val _events = MutableSharedFlow<ChatDetailEvent>(extraBufferCapacity = 16)
    private val _collapsedInnerOSMessageIds = MutableStateFlow<Set<String>>(emptySet())
    private val _requestTyping = MutableStateFlow(false)

    private var currentChatId: String? = null
    private var activeReplyGate: ReplyOutputGateContext? = null
    private var replyGateDetectJob: Job? = null
    private var replyGateWaitJob: Job? = null
    private val suppressedReplyGateIds = mutableSetOf<String>()
    private val readyReplyGateIds = mutableSetOf<String>()
    private val deferredPresentationMessages = mutableMapOf<String, Message>()
    private var locallyDeletedMessageIds: Set<String> = emptySet()

    private fun finishReplyGate(
        gateId: String,
        result: SendMessageResult,
        gate: ReplyOutputGateContext?,
        commit: Boolean
    ) {
        ChatLatencyTrace.mark(gateId, "release_reply")
        result.assistantMessages.forEach { assistant ->
            ChatLatencyTrace.link(gateId, assistant.id)
        }
        if (!commit) {
            finishReplyGateAfterStaging(gateId, result, gate, commit = false)
            return
        }

        // With no open chat the commit path returns silently: nothing is staged, shown or
        // committed.
        val chatId = currentChatId ?: return
        // The active gate and its timers are cleared before launching, so they cannot fire while
        // staging is in flight.
        if (activeReplyGate?.gateId == gateId) {
            activeReplyGate = null
            cancelReplyGateTimers()
        }
        // Stage the gated reply first, then commit it on the server
        viewModelScope.launch {
            // Staging must succeed before anything is shown or committed. On error only a toast is
            // emitted, so the reply is neither presented nor committed on the server.
            when (val staged = messageRepository.stageReplyGateCommit(chatId, gateId, result.assistantMessages)) {
                is Resource.Error -> {
                    _events.emit(
                        ChatDetailEvent.ShowToast(staged.message ?: "回复状态保存失败，请重试")
                    )
                }
                is Resource.Loading -> Unit
                is Resource.Success -> {
                    // The chat may have changed while staging was suspended, so the reply is only
                    // presented if the same chat is still open.
                    if (currentChatId == chatId) {
                        // commit = false here because the server commit follows below; passing
                        // true would commit the same gate twice.
                        finishReplyGateAfterStaging(gateId, result, gate, commit = false)
                    }
                    when (val committed = messageRepository.commitReplyOutputGate(chatId, gateId)) {
                        is Resource.Success -> {
                            // Checked again after the second suspension, for the same reason as
                            // above.
                            if (currentChatId == chatId) {
                                enqueueCharacterMessages(committed.data.assistant_messages)
                            }
                        }
                        is Resource.Error,
                        is Resource.Loading -> Unit
                    }
                }
            }
        }
    }

    private fun finishReplyGateAfterStaging(
        gateId: String,
        result: SendMessageResult,
        gate: ReplyOutputGateContext?,
        commit: Boolean
    ) {
        enqueueCharacterMessages(result.assistantMessages)
        // An empty reply counts as a real reply only when the action is "silence". Any other empty
        // result falls back to reply recovery instead of marking the chat read.
        if (result.assistantMessages.isEmpty() && !result.action.equals("silence", ignoreCase = true)) {
            _requestTyping.value = false
            startReplyFallback(currentChatId.orEmpty(), gate?.baselineCharacterMessageId)
        } else {
            _requestTyping.value = false
            debouncedMarkRead(currentChatId.orEmpty())
        }
        if (commit) commitReplyGate(gateId)
        val isActiveGate = activeReplyGate?.gateId == gateId
        if (isActiveGate) activeReplyGate = null
        suppressedReplyGateIds.remove(gateId)
        readyReplyGateIds.remove(gateId)
        // A blank gateId comes from the direct path, which has no gate of its own, so its timers
        // are always cancelled.
        if (isActiveGate || gateId.isBlank()) cancelReplyGateTimers()
    }

    private fun handleSendMessageResult(
        chatId: String,
        localMessageId: String,
        baselineCharacterMessageId: String?,
        result: SendMessageResult,
        replyGate: ReplyOutputGateContext?
    ) {
        val gate = replyGate
        locallyDeletedMessageIds = messageRepository.locallyDeletedMessageIds(chatId)
        mergeSendResult(localMessageId, result.userMessage, emptyList())

        if (result.turnStatus.equals("pending", ignoreCase = true)) {
            startAmbiguousTurnRecovery(
                chatId = chatId,
                baselineCharacterMessageId = baselineCharacterMessageId,
                replyOutputGateId = gate?.takeIf { it.mode == ReplyOutputGateMode.HOLD }?.gateId
            )
            return
        }

        if (gate != null && gate.mode != ReplyOutputGateMode.DIRECT) {
            // A suppressed gate's reply is never shown. Its deferred messages are dropped and the
            // gate is discarded on the server.
            if (suppressedReplyGateIds.contains(gate.gateId)) {
                result.assistantMessages.forEach { deferredPresentationMessages.remove(it.id) }
                discardReplyGate(gate.gateId)
                suppressedReplyGateIds.remove(gate.gateId)
                return
            }

            if (readyReplyGateIds.contains(gate.gateId)) {
                readyReplyGateIds.remove(gate.gateId)
                finishReplyGate(gate.gateId, result, gate, commit = true)
                return
            }

            val active = activeReplyGate
            if (active?.gateId == gate.gateId) {
                // The result is stored on the active gate so delivery can use it later. It is
                // delivered now only if the gate already reached READY_TO_SHOW.
                activeReplyGate = active.copy(result = result)
                if (active.phase == ReplyOutputGatePhase.READY_TO_SHOW) {
                    deliverReplyGateIfReady(gate.gateId)
                }
                return
            }

            // A gated result whose gate is neither suppressed, ready nor active is not presented;
            // recovery is started instead.
            startReplyFallback(chatId, baselineCharacterMessageId)
            return
        }

        // Direct replies get a synthetic DIRECT context with an empty id. Its baseline id is what
        // the fallback uses when the reply is empty.
        finishReplyGate(replyGate?.gateId.orEmpty(), result, replyGate ?: ReplyOutputGateContext(
            gateId = "",
            mode = ReplyOutputGateMode.DIRECT,
            timeoutMs = 0,
            userMessageId = localMessageId,
            baselineCharacterMessageId = baselineCharacterMessageId,
            nextReplyId = "",
            phase = ReplyOutputGatePhase.READY_TO_SHOW
        ), commit = false)
    }

    private fun commitReplyGate(gateId: String) {
        val chatId = currentChatId ?: return
        viewModelScope.launch {
            // Commit errors are ignored here, leaving the gate uncommitted without notice.
            when (val resource = messageRepository.commitReplyOutputGate(chatId, gateId)) {
                is Resource.Success -> enqueueCharacterMessages(resource.data.assistant_messages)
                is Resource.Error,
                is Resource.Loading -> Unit
            }
        }
    }

    private fun discardReplyGate(gateId: String) {
        val chatId = currentChatId ?: return
        viewModelScope.launch {
            messageRepository.discardReplyOutputGate(chatId, gateId)
        }
    }

    private fun cancelReplyGateTimers() {
        replyGateDetectJob?.cancel()
        replyGateDetectJob = null
        replyGateWaitJob?.cancel()
        replyGateWaitJob = null
    }

    private fun clearReplyGateState() {
        activeReplyGate = null
        deferredPresentationMessages.clear()
        suppressedReplyGateIds.clear()
        readyReplyGateIds.clear()
        cancelReplyGateTimers()
    }

    fun onLockedImageClicked(message: Message) {
        val chatId = currentChatId ?: return
        requestImageAccess(
            chatId = chatId,
            message = message,
            selectedMode = null,
            suppressDialogs = false
        )
    }

    fun chooseImageViewMode(
        messageId: String,
        selectedMode: String
    ) {
        val chatId = currentChatId ?: return
        // Ignored unless the message list has loaded and contains the id.
        val message = (_uiState.value as? UiState.Success)?.data
            ?.firstOrNull { it.id == messageId }
            ?: return
        requestImageAccess(
            chatId = chatId,
            message = message,
            selectedMode = selectedMode,
            suppressDialogs = false
        )
    }

    fun collapseInnerOS(messageId: String) {
        // Blank ids are rejected, so the collapsed set never holds one.
        if (messageId.isBlank()) return
        _collapsedInnerOSMessageIds.update { ids -> ids + messageId }
    }

    fun expandInnerOS(messageId: String) {
        if (messageId.isBlank()) return
        _collapsedInnerOSMessageIds.update { ids -> ids - messageId }
    }
}
