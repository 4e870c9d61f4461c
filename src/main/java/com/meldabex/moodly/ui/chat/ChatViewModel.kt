package com.meldabex.moodly.ui.chat

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.AppLifecycleObserver
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.OFFICIAL_ACCOUNT_UID
import com.meldabex.moodly.data.model.isOfficialAccount
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.ChatSettingsStore
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.YouthModeStore
import com.meldabex.moodly.data.stream.AppRealtimeEvent
import com.meldabex.moodly.data.stream.GlobalWebSocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The home chat list. chats is already ordered: the official assistant first, then pinned chats,
 * then the rest by last message time, newest first.
 */
data class ChatListUiState(
    val chats: List<ChatItem> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
)

/**
 * Keeps the home chat list: the server's list (the youth-safe one while youth mode is on) plus
 * the official assistant, shared through ChatSourceStore with the chat screens. New messages from
 * the realtime socket update a row's preview and unread count at once; pins are local, deletes and
 * moment blocks go to the server.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val chatRepository: ChatRepository,
    private val messageRepository: MessageRepository,
    private val chatSettingsStore: ChatSettingsStore,
    private val webSocketManager: GlobalWebSocketManager,
    private val activeChatSession: ActiveChatSession,
    private val appLifecycleObserver: AppLifecycleObserver,
    private val chatRefreshCoordinator: ChatRefreshCoordinator,
    private val chatSourceStore: ChatSourceStore,
    private val locallyDeletedChatStore: LocallyDeletedChatStore,
    private val youthModeStore: YouthModeStore,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatListUiState(isLoading = true))
    val uiState: StateFlow<ChatListUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<ChatListEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ChatListEvent> = _events.asSharedFlow()

    init {
        viewModelScope.launch {
            combine(chatSourceStore.chats, chatSettingsStore.settings) { chats, settings ->
                val deleted = locallyDeletedChatStore.loadEntries()
                chats.values
                    .filter { it.id !in deleted }
                    .map { chat -> settings[chat.id]?.let { chat.copy(is_pinned = it.isPinned) } ?: chat }
                    .sortedWith(
                        compareByDescending<ChatItem> { it.isOfficialAccount() }
                            .thenByDescending { it.is_pinned }
                            .thenByDescending { it.last_message_time }
                    )
            }.collect { chats -> _uiState.update { it.copy(chats = chats) } }
        }
        viewModelScope.launch {
            when (val cached = chatRepository.fetchCachedChats()) {
                is Resource.Success -> if (chatSourceStore.chats.value.isEmpty()) chatSourceStore.replaceAll(cached.data)
                else -> Unit
            }
            refresh(showLoading = false)
        }
        viewModelScope.launch { webSocketManager.events.collect(::onRealtimeEvent) }
        viewModelScope.launch { chatRefreshCoordinator.listRefreshRequests.collect { refresh(showLoading = false) } }
        viewModelScope.launch { chatRefreshCoordinator.listReloadRequests.collect { refresh(showLoading = true) } }
        viewModelScope.launch {
            // Coming back to the foreground reloads, since socket messages may have been missed.
            appLifecycleObserver.appInForeground.drop(1).filter { it }.collect { refresh(showLoading = false) }
        }
        viewModelScope.launch {
            youthModeStore.state.map { it.isEnabled }.distinctUntilChanged().drop(1).collect { refresh(showLoading = true) }
        }
    }

    /**
     * Pull to refresh.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            refresh(showLoading = false)
        }
    }

    fun openChat(chat: ChatItem) {
        _events.tryEmit(ChatListEvent.OpenChat(chat))
    }

    /**
     * Opens (and if needed starts) the chat with the official assistant.
     */
    fun openOfficialAccount() {
        viewModelScope.launch {
            when (val result = chatRepository.openChat(OFFICIAL_ACCOUNT_UID, youthModeStore.isEnabledNow())) {
                is Resource.Success -> {
                    chatSourceStore.upsert(result.data)
                    _events.emit(ChatListEvent.OpenChat(result.data))
                }

                is Resource.Error -> _events.emit(ChatListEvent.ShowToast(result.message ?: "打开失败，请稍后重试"))
                Resource.Loading -> Unit
            }
        }
    }

    fun togglePinned(chat: ChatItem) {
        viewModelScope.launch {
            chatSettingsStore.setPinned(chat.id, !chat.is_pinned)
            chatSourceStore.updateChat(chat.id) { it.copy(is_pinned = !chat.is_pinned) }
        }
    }

    /**
     * The row goes at once and stays hidden on this device; if the server refuses, it comes back.
     */
    fun deleteChat(chat: ChatItem) {
        if (chat.isOfficialAccount()) return
        val entries = locallyDeletedChatStore.loadEntries()
        locallyDeletedChatStore.saveEntries(
            entries + (chat.id to LocallyDeletedChatEntry(chat.id, chat.character_uid, System.currentTimeMillis()))
        )
        chatSourceStore.remove(chat.id)
        viewModelScope.launch {
            when (val result = chatRepository.deleteChat(chat.id)) {
                is Resource.Success -> {
                    chatRepository.deleteChatLocally(chat.id)
                    chatRefreshCoordinator.requestRoleListRefresh()
                }

                is Resource.Error -> {
                    locallyDeletedChatStore.saveEntries(locallyDeletedChatStore.loadEntries() - chat.id)
                    chatSourceStore.upsert(chat)
                    _events.emit(ChatListEvent.ShowToast(result.message ?: "删除失败，请稍后重试"))
                }

                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Hides or shows the character in the moments feed ("不再出现在朋友圈" / "重新出现在朋友圈").
     */
    fun toggleBlock(chat: ChatItem) {
        viewModelScope.launch {
            when (val result = chatRepository.toggleChatBlock(chat.id)) {
                is Resource.Success -> {
                    chatSourceStore.updateChat(chat.id) { it.copy(is_blocked = result.data) }
                    _events.emit(ChatListEvent.ShowToast(if (result.data) "已设置不再出现在朋友圈" else "已恢复出现在朋友圈"))
                }

                is Resource.Error -> _events.emit(ChatListEvent.ShowToast(result.message ?: "操作失败，请稍后重试"))
                Resource.Loading -> Unit
            }
        }
    }

    private suspend fun refresh(showLoading: Boolean) {
        if (showLoading) _uiState.update { it.copy(isLoading = true) }
        val result = chatRepository.fetchChats(youthModeStore.isEnabledNow())
        val official = (chatRepository.fetchOfficialAccountStatus() as? Resource.Success)?.data
        when (result) {
            is Resource.Success -> {
                val chats = result.data.filterNot { it.isOfficialAccount() }.toMutableList()
                official?.chat?.takeIf { official.enabled }?.let { chats.add(0, it.copy(unread_count = official.unreadCount)) }
                chatSourceStore.replaceAll(chats)
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, hasLoaded = true, errorMessage = null) }
            }

            is Resource.Error -> _uiState.update {
                it.copy(isLoading = false, isRefreshing = false, hasLoaded = true, errorMessage = result.message ?: "聊天列表加载失败")
            }

            Resource.Loading -> Unit
        }
    }

    private suspend fun onRealtimeEvent(event: AppRealtimeEvent) {
        when (event) {
            is AppRealtimeEvent.CharacterMessage -> onIncomingMessage(event.chatId, event.message)
            is AppRealtimeEvent.ProactiveMessage -> onIncomingMessage(event.chatId, event.message)
            is AppRealtimeEvent.CharacterStatusUpdate -> chatSourceStore.updateAvailability(event.characterUid, event.availability)
            else -> Unit
        }
    }

    /**
     * The open chat shows the message itself, so only other chats count it as unread. A chat the
     * list doesn't hold yet (or one deleted on this device) comes back through a reload.
     */
    private suspend fun onIncomingMessage(chatId: String, message: Message) {
        messageRepository.persistLocalMessage(chatId, message)
        val deleted = locallyDeletedChatStore.loadEntries()
        if (chatId in deleted) {
            locallyDeletedChatStore.saveEntries(deleted - chatId)
        }
        if (chatSourceStore.chats.value[chatId] == null) {
            refresh(showLoading = false)
            return
        }
        val isActive = activeChatSession.activeChatId.value == chatId
        chatSourceStore.updateChat(chatId) {
            it.copy(
                last_message = message.content,
                last_message_time = message.created_at,
                unread_count = if (isActive) it.unread_count else it.unread_count + 1,
            )
        }
    }
}
