package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.innerMonologueText
import com.meldabex.moodly.data.model.isInnerMonologueUnlocked
import com.meldabex.moodly.data.model.isInnerOSOnDemandEntryAvailable
import com.meldabex.moodly.data.model.isInnerOSOnDemandResolved
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.ui.base.BaseViewModel
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {

    // Repositories（单例注入）
    private val messageRepository: MessageRepository = AppContainer.messageRepository
    private val youthModeStore: YouthModeStore = AppContainer.youthModeStore

    // UI States
    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)

    // 事件流（一次性事件）
    private val _events = MutableSharedFlow<ChatDetailEvent>()
    /**
     * Observable copy of the in-flight ids for the UI spinner; inFlightInnerOSUnlockIds below is
     * the duplicate-request guard. Both are updated together.
     */
    private val _innerOSUnlockLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    private val inFlightInnerOSUnlockIds = mutableSetOf<String>()

    private var currentChatId: String? = null
    private var pendingInnerOSUnlockAfterRecharge: Pair<String, Int>? = null

    fun unlockInnerOS(messageId: String, cost: Int) {
        // Youth mode blocks unlocking before any lookup or request.
        if (youthModeStore.isEnabledNow()) {
            emitYouthModeRestrictedToast()
            return
        }
        // Silently does nothing when no chat is open, the list is not loaded, or the message is
        // gone.
        val chatId = currentChatId ?: return
        val messages = (_uiState.value as? UiState.Success<List<Message>>)
            ?.data
            ?: return
        val index = messages.indexOfFirst { it.id == messageId }
        if (index < 0) return
        val message = messages[index]

        // Order matters: an already generated on-demand result only expands, an open on-demand
        // entry takes the generate path, and everything else falls through to the paid unlock.
        if (isInnerOSOnDemandResolved(message)) {
            expandInnerOS(messageId)
            return
        }
        if (isInnerOSOnDemandEntryAvailable(message)) {
            // add returns false when a request for this message is already running, so repeat taps
            // are dropped until the finally block removes the id.
            if (!inFlightInnerOSUnlockIds.add(messageId)) return
            _innerOSUnlockLoadingIds.update { it + messageId }
            // 该消息之前最近一条用户消息，作为生成内心OS的上下文
            val currentUserMessage = messages
                .take(index)
                .lastOrNull { it.sender_type.equals("user", ignoreCase = true) }
                ?.content
                ?.trim()
                ?.takeIf { it.isNotBlank() }
            viewModelScope.launch {
                try {
                    when (
                        val generateRes = messageRepository.generateInnerOS(
                            chatId,
                            messageId,
                            currentUserMessage,
                            message.content
                        )
                    ) {
                        is Resource.Success -> {
                            val payload = generateRes.data
                            // Trimmed and lowercased with Locale.ROOT so matching does not depend
                            // on the device language. Both insufficient-balance spellings are
                            // accepted.
                            when (payload.status.trim().lowercase(Locale.ROOT)) {
                                "insufficient_candy", "candy_insufficient" -> {
                                    // Remembered so the unlock can be retried after recharge. The
                                    // server's cost wins; otherwise the local cost is floored at
                                    // 1, e.g. 0 becomes 1.
                                    pendingInnerOSUnlockAfterRecharge = messageId to (payload.cost ?: cost.coerceAtLeast(1))
                                    val insufficientBalance = payload.balance ?: fetchCurrentCandyBalance()
                                    _events.emit(
                                        ChatDetailEvent.ShowCandyInsufficient(
                                            currentBalance = insufficientBalance,
                                            source = CandyInsufficientSource.INNER_OS_UNLOCK
                                        )
                                    )
                                }
                                "fallback" -> {
                                    val toast = payload.fallbackText?.trim()?.takeIf { it.isNotBlank() }
                                        ?: "内心OS生成失败，请稍后重试"
                                    _events.emit(ChatDetailEvent.ShowToast(toast))
                                }
                                else -> {
                                    updateInnerOSGeneratedMessage(messageId, payload)
                                    expandInnerOS(messageId)
                                }
                            }
                        }
                        is Resource.Error -> {
                            val raw = generateRes.message.orEmpty()
                            if (isCandyInsufficientMessage(raw)) {
                                pendingInnerOSUnlockAfterRecharge = messageId to cost.coerceAtLeast(1)
                                val balance = fetchCurrentCandyBalance()
                                _events.emit(
                                    ChatDetailEvent.ShowCandyInsufficient(
                                        currentBalance = balance,
                                        source = CandyInsufficientSource.INNER_OS_UNLOCK
                                    )
                                )
                            } else {
                                val normalized = when {
                                    // Server "not found"/404 errors become a friendly "nothing to
                                    // view" toast; any other non-blank text is shown as is, and
                                    // blank text gets the generic failure message.
                                    raw.contains("not found", ignoreCase = true) || raw.contains("404") ->
                                        "这轮暂时没有可查看的内心OS"
                                    raw.isNotBlank() -> raw
                                    else -> "内心OS生成失败，请稍后重试"
                                }
                                _events.emit(ChatDetailEvent.ShowToast(normalized))
                            }
                        }
                        is Resource.Loading -> Unit
                    }
                } finally {
                    // Runs even on error or cancellation; otherwise the id would stay blocked and
                    // the loading indicator would never clear.
                    inFlightInnerOSUnlockIds.remove(messageId)
                    _innerOSUnlockLoadingIds.update { it - messageId }
                }
            }
            // Stops here so an on-demand message never also reaches the unlock request below.
            return
        }
        // Already unlocked with visible text: expand without a new request or charge.
        if (isInnerMonologueUnlocked(message) && innerMonologueText(message).isNotBlank()) {
            expandInnerOS(messageId)
            return
        }
        if (!inFlightInnerOSUnlockIds.add(messageId)) return
        _innerOSUnlockLoadingIds.update { it + messageId }
        viewModelScope.launch {
            try {
                when (
                    val res = messageRepository.unlockInnerOS(
                        chatId,
                        messageId,
                        cost.coerceAtLeast(1)
                    )
                ) {
                    is Resource.Success -> {
                        val data = res.data
                        val status = data.status.lowercase(Locale.ROOT)
                        if (status == "insufficient_candy" || status == "candy_insufficient") {
                            pendingInnerOSUnlockAfterRecharge = messageId to cost.coerceAtLeast(1)
                            val balance = data.balance ?: fetchCurrentCandyBalance()
                            _events.emit(
                                ChatDetailEvent.ShowCandyInsufficient(
                                    currentBalance = balance,
                                    source = CandyInsufficientSource.INNER_OS_UNLOCK
                                )
                            )
                        } else {
                            // Counts as unlocked if either the flag or the returned message says
                            // so; otherwise the local message is left unchanged.
                            val unlocked = data.isUnlocked ||
                                data.message?.let { isInnerMonologueUnlocked(it) } == true
                            if (!unlocked) {
                                _events.emit(ChatDetailEvent.ShowToast("这轮暂时没有可查看的内心OS"))
                            } else {
                                updateInnerOSMessage(messageId, data)
                                expandInnerOS(messageId)
                            }
                        }
                    }
                    is Resource.Error -> {
                        handleInnerOSError(res.message, messageId, cost.coerceAtLeast(1))
                    }
                    is Resource.Loading -> Unit
                }
            } finally {
                inFlightInnerOSUnlockIds.remove(messageId)
                _innerOSUnlockLoadingIds.update { it - messageId }
            }
        }
    }
}
