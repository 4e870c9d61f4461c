package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.InnerOSCopyConfig
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.StickerLibraryResponse
import com.meldabex.moodly.data.repository.InnerOSCopyController
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {

    /**
     * Throws during construction if the service is not registered.
     */
    private val messageRepository = SDKInitializer.getService<MessageRepository>()!!
    val innerOSCopyController =
        InnerOSCopyController(SDKInitializer.getService<InnerOSRepository>()!!)
    private var currentChatId: String = ""
    /**
     * History cursors already known to have no older page. They are cleared when a new chat starts
     * without a snapshot.
     */
    private val exhaustedHistoryCursors = mutableSetOf<String>()
    private var locallyDeletedMessageIds: Set<String> = emptySet()

    companion object

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Success(emptyList()))
    val uiState: StateFlow<UiState<List<Message>>> = _uiState
    val chatSummary: StateFlow<ChatItem?> = messageRepository.observeChatSummary()
    private val _crisisSupportAlert = MutableStateFlow<Pair<String, CrisisSupportAlertConfig>?>(null)
    val crisisSupportAlert: StateFlow<Pair<String, CrisisSupportAlertConfig>?> = _crisisSupportAlert
    /**
     * Null until a summary is emitted. WhileSubscribed(5_000) keeps the upstream alive for 5 s
     * after the last collector leaves, so a short resubscribe does not restart it.
     */
    val roleStickersAllowed: StateFlow<Boolean?> = chatSummary
        .map { summary -> summary?.allowRoleStickers }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    val pokeReceiveSuffix: StateFlow<String?> = chatSummary
        .map { summary -> summary?.pokeReceiveSuffix }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    val pokeSendSuffix: StateFlow<String?> = chatSummary
        .map { summary -> summary?.pokeSendSuffix }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    val chatBackground: StateFlow<String> = chatSummary
        .map { summary -> summary?.chatBackground.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")
    val chatVoiceId: StateFlow<String?> = chatSummary
        .map { summary -> summary?.chatVoiceId }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /**
     * Stays false until the first summary arrives, so a null chatVoiceId can be told apart from
     * settings not yet loaded.
     */
    val chatVoiceSettingsLoaded: StateFlow<Boolean> = chatSummary
        .map { summary -> summary != null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore

    /**
     * With collectors attached, up to 4 events queue before emit suspends. With none, events are
     * dropped because nothing is replayed.
     */
    private val _events = MutableSharedFlow<ChatDetailEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ChatDetailEvent> = _events
    private val _quickCandyRecharge = MutableStateFlow(QuickCandyRechargeUiState())
    val quickCandyRecharge: StateFlow<QuickCandyRechargeUiState> = _quickCandyRecharge
    private val _imageAccessLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    val imageAccessLoadingIds: StateFlow<Set<String>> = _imageAccessLoadingIds
    private val _innerOSUnlockLoadingIds = MutableStateFlow<Set<String>>(emptySet())
    val innerOSUnlockLoadingIds: StateFlow<Set<String>> = _innerOSUnlockLoadingIds
    private val _collapsedInnerOSMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val collapsedInnerOSMessageIds: StateFlow<Set<String>> = _collapsedInnerOSMessageIds
    val isQueuedAssistantDeliveryActive: StateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Loading or error states count as an empty list, so typing shows only while a successful list
     * holds a TYPING message.
     */
    val isAiTyping: StateFlow<Boolean> = uiState
        .map { state ->
            val list = (state as? UiState.Success)?.data ?: emptyList()
            list.any { it.role == MessageRole.TYPING }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val youthModeEnabled: StateFlow<Boolean> = sessionStorage.youthModeEnabledFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    private val _stickerLibrary = MutableStateFlow(StickerLibraryResponse())
    val stickerLibrary: StateFlow<StickerLibraryResponse> = _stickerLibrary
    private val _isStickerLibraryLoading = MutableStateFlow(false)
    val isStickerLibraryLoading: StateFlow<Boolean> = _isStickerLibraryLoading
    private val _stickerLibraryError = MutableStateFlow("")
    val stickerLibraryError: StateFlow<String> = _stickerLibraryError
    private val _isSavingSticker = MutableStateFlow(false)
    val isSavingSticker: StateFlow<Boolean> = _isSavingSticker
    val userAvatarUrl: StateFlow<String> = chatSummary
        .map { summary -> summary?.userAvatar.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    private var beforeMessageId: String? = null
    private var preparedFirstFrameChatId: String? = null

    /**
     * 记录 InnerOS 文案埋点，异步执行，不阻塞调用方。
     */
    fun recordInnerOSCopy(
        config: InnerOSCopyConfig,
        chatId: String,
        messageId: String,
        type: String,
    ) {
        // Fire-and-forget, and cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            innerOSCopyController.record(config = config, chatId = chatId, messageId = messageId, type = type)
        }
    }


    /**
     * 聊天记录首屏优先读取内存缓存。
     */
    fun prepareFirstFrame(chatId: String) {
        val trimmed = chatId.trim()
        // Blank ids are ignored, and a chat that was already prepared is not prepared again, so
        // repeat calls do not reload its deleted ids or snapshot.
        if (trimmed.isBlank() || preparedFirstFrameChatId == trimmed) {
            return
        }
        preparedFirstFrameChatId = trimmed
        // Refreshed for every newly prepared chat, before the snapshot is applied.
        locallyDeletedMessageIds = messageRepository.locallyDeletedMessageIds(trimmed)
        val hasFirstScreenSnapshot = applyFirstScreenMemorySnapshot(trimmed)
        // Paging is reset only when no memory snapshot was applied and the chat differs from the
        // current one. Otherwise the snapshot, or the list already shown for this chat, is kept.
        if (!hasFirstScreenSnapshot && currentChatId != trimmed) {
            _hasMore.value = false
            beforeMessageId = null
            exhaustedHistoryCursors.clear()
            _uiState.update { UiState.Success(emptyList<Message>()) }
        }
    }

    fun retryPendingMessage(chatId: String, clientId: String) {
        viewModelScope.launch {
            // A failure only produces a toast, and success emits nothing.
            val result = runCatching {
                messageRepository.retryPendingMessage(chatId, clientId)
            }
            if (result.isFailure) {
                _events.emit(ChatDetailEvent.ShowToast("暂时无法重试，请稍后再试"))
            }
        }
    }

    fun cancelPendingMessage(chatId: String, clientId: String) {
        viewModelScope.launch {
            messageRepository.cancelPendingMessage(chatId, clientId)
        }
    }

}
