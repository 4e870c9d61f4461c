package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.ImageAccessResponse
import com.meldabex.moodly.data.model.InnerOSGenerateResponse
import com.meldabex.moodly.data.model.InnerOSUnlockResponse
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.copyWithImageAccess
import com.meldabex.moodly.data.model.copyWithInnerOSGenerate
import com.meldabex.moodly.data.model.copyWithInnerOSUnlock
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    private val messageRepository: MessageRepository,
    private val youthModeStore: YouthModeStore
) : BaseViewModel() {

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)

    /**
     * Holds one event for a slow collector so emit does not suspend the sender.
     */
    private val _events = MutableSharedFlow<ChatDetailEvent>(extraBufferCapacity = 1)


    private val _imageAccessLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    private val inFlightImageAccessIds = mutableSetOf<String>()
    private var pendingInnerOSUnlockAfterRecharge: Pair<String, Int>? = null

    private fun requestImageAccess(
        chatId: String,
        message: Message,
        selectedMode: String,
        suppressDialogs: Boolean
    ) {
        // Checked before the in-flight set is touched, so a blocked request never shows a loading
        // state.
        if (youthModeStore.isEnabledNow()) {
            emitYouthModeRestrictedToast()
            return
        }
        // add returns false when the id is already present, so a second request for a message
        // whose image access is still running is dropped instead of sent twice.
        if (!inFlightImageAccessIds.add(message.id)) return
        _imageAccessLoadingIds.update { it + message.id }

        viewModelScope.launch {
            try {
                when (val resource = messageRepository.accessImage(chatId, message.id, selectedMode)) {
                    is Resource.Success -> {
                        processImageAccessResult(message.id, resource.data, suppressDialogs)
                    }
                    is Resource.Error -> {
                        handleImageAccessError(resource.message, suppressDialogs)
                    }
                    is Resource.Loading -> Unit
                }
            } finally {
                // Runs on success, error and cancellation alike. If it were skipped, the message
                // would stay in the loading set and every later request for it would be ignored.
                inFlightImageAccessIds.remove(message.id)
                _imageAccessLoadingIds.update { it - message.id }
            }
        }
    }

    private fun emitYouthModeRestrictedToast() {
        viewModelScope.launch {
            _events.emit(ChatDetailEvent.ShowToast("青少年模式下暂不支持充值、付费解锁或外部聊天"))
        }
    }

    private suspend fun processImageAccessResult(
        messageId: String,
        response: ImageAccessResponse,
        suppressDialogs: Boolean
    ) {
        // Statuses not listed here are ignored without any event.
        when (response.status) {
            "needs_user_choice" -> {
                if (!suppressDialogs) {
                    _events.emit(ChatDetailEvent.ShowImageAccessChoice(messageId, response.cost))
                }
            }
            "insufficient_candy" -> {
                if (!suppressDialogs) {
                    _events.emit(
                        ChatDetailEvent.ShowCandyInsufficient(
                            balance = response.balance,
                            source = CandyInsufficientSource.IMAGE_ACCESS
                        )
                    )
                }
            }
            "ready" -> updateImageMessage(messageId, response)
            "failed" -> {
                if (!suppressDialogs) {
                    _events.emit(ChatDetailEvent.ShowToast("图片生成失败，请稍后重试"))
                }
            }
        }
    }

    private fun updateImageMessage(messageId: String, response: ImageAccessResponse) {
        // Only a loaded list is patched. While the state is Loading or Error, the response is
        // dropped.
        val current = (_uiState.value as? UiState.Success)?.data ?: return
        val updated = current.map {
            if (it.id == messageId) it.copyWithImageAccess(response) else it
        }
        _uiState.value = UiState.Success(updated)
    }

    private fun updateInnerOSMessage(messageId: String, response: InnerOSUnlockResponse) {
        val current = (_uiState.value as? UiState.Success)?.data ?: return
        val updated = current.map {
            if (it.id == messageId) it.copyWithInnerOSUnlock(response) else it
        }
        _uiState.value = UiState.Success(updated)
    }

    private fun updateInnerOSGeneratedMessage(messageId: String, response: InnerOSGenerateResponse) {
        val current = (_uiState.value as? UiState.Success)?.data ?: return
        // A blank server id falls back to the requested one. Rows with either id are updated, so a
        // reply whose id changed from "a" to "b" still updates the row "a".
        val normalizedMessageId = response.messageId.takeIf { it.isNotBlank() } ?: messageId
        val updated = current.map {
            if (it.id == messageId || it.id == normalizedMessageId) it.copyWithInnerOSGenerate(response) else it
        }
        _uiState.value = UiState.Success(updated)
    }

    private suspend fun handleInnerOSError(message: String?, messageId: String, candyCost: Int) {
        val safeMessage = message ?: "内心OS解锁失败，请稍后重试"
        if (isCandyInsufficientMessage(safeMessage)) {
            // Remembers which message and cost were pending when the balance ran out, replacing
            // any earlier pending unlock.
            pendingInnerOSUnlockAfterRecharge = messageId to candyCost
            _events.emit(
                ChatDetailEvent.ShowCandyInsufficient(
                    balance = fetchCurrentCandyBalance(),
                    source = CandyInsufficientSource.INNER_OS_UNLOCK
                )
            )
        } else {
            // Any "not found" or "404" text is shown as a fixed message instead of the raw server
            // text.
            val displayMessage = if (safeMessage.contains("not found", ignoreCase = true) ||
                safeMessage.contains("404")
            ) {
                "这轮暂时没有可查看的内心OS"
            } else {
                safeMessage
            }
            _events.emit(ChatDetailEvent.ShowToast(displayMessage))
        }
    }

    /**
     * The English markers match in any case, and the Chinese marker matches exactly.
     */
    private fun isCandyInsufficientMessage(message: String): Boolean {
        return message.contains("insufficient_candy", ignoreCase = true) ||
            message.contains("candy_insufficient", ignoreCase = true) ||
            message.contains("CANDY_INSUFFICIENT", ignoreCase = true) ||
            message.contains("糖果不足")
    }

    private suspend fun handleImageAccessError(message: String?, suppressDialogs: Boolean) {
        val safeMessage = message ?: "图片加载失败，请稍后重试"
        when {
            safeMessage.contains("CANDY_INSUFFICIENT", ignoreCase = true) ||
                safeMessage.contains("糖果不足") -> {
                // When dialogs are suppressed, a candy shortfall is silent and the balance is not
                // fetched.
                if (suppressDialogs) return
                val balance = fetchCurrentCandyBalance()
                _events.emit(
                    ChatDetailEvent.ShowCandyInsufficient(
                        balance = balance,
                        source = CandyInsufficientSource.IMAGE_ACCESS
                    )
                )
            }
            else -> {
                if (!suppressDialogs) {
                    _events.emit(ChatDetailEvent.ShowToast(safeMessage))
                }
            }
        }
    }

}
