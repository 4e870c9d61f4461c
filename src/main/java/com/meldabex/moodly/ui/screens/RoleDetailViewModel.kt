/*
 * Holds the role detail screen's state and emits one-off navigation events to it. loadRole shows a
 * cached character first and meanwhile fetches the current user's uid and the chat tied to the
 * role. It then replaces the cached copy with the server copy and, for an owned custom character,
 * fills blank style fields from the editable draft. The chat, visibility and relationship actions
 * read the role or relationshipChat already in uiState, so they return without doing anything
 * until a load has put them there.
 */
package com.meldabex.moodly.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.CharacterRepository
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.data.repository.WeChatMpRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
/**
 * 负责 ViewModel 相关逻辑，保持界面与数据层解耦。
 */
class RoleDetailViewModel @Inject constructor(
    private val characterRepository: CharacterRepository,
    internal val chatRepository: ChatRepository,
    private val weChatMpRepository: WeChatMpRepository,
    private val userRepository: UserRepository
) : ViewModel() {
    /**
     * All writes go through update, so coroutines from different calls apply their changes one
     * after another instead of overwriting each other's fields.
     */
    private val _uiState = MutableStateFlow(RoleDetailUiState())
    val uiState: StateFlow<RoleDetailUiState> = _uiState.asStateFlow()

    /**
     * No replay and no buffer: an event emitted while nothing collects is dropped, and emit
     * suspends until current collectors take it.
     */
    private val _events = MutableSharedFlow<RoleListEvent>()
    val events: SharedFlow<RoleListEvent> = _events.asSharedFlow()

    /**
     * 处理 load角色操作，并驱动界面状态或事件流更新。
     */
    fun loadRole(roleId: String, force: Boolean = false, showLoading: Boolean = true) {
        // Repeating loadRole("a") while role "a" is shown does nothing, while loadRole("a", force
        // = true) reloads it.
        if (!force && _uiState.value.role?.id == roleId) return
        viewModelScope.launch {
            // A silent refresh (showLoading = false) still shows the spinner when no role is on
            // screen yet.
            _uiState.update {
                it.copy(
                    isLoading = showLoading || it.role == null,
                    errorMessage = null
                )
            }
            // The profile and chat lookups are started before the cache read so that all three run
            // at once.
            val currentUserIdDeferred = async { currentUserId() }
            // The chat found in the server list wins; the local lookup is used only when the fetch
            // fails or the list has no chat for this role.
            val relationshipChatDeferred = async {
                // Room's chat rows keep no blocked flag: the server's chat list tells whether TA is hidden from moments.
                (chatRepository.fetchChats() as? Resource.Success)?.data?.firstOrNull { it.character_uid == roleId }
                    ?: (chatRepository.findChatByCharacterUid(roleId) as? Resource.Success)?.data
            }
            val cachedRole = (characterRepository.fetchCachedCharacterDetail(roleId) as? Resource.Success)
                ?.data?.toRoleUiModel()
            // A cached hit is shown at once and ends loading before the network result arrives.
            cachedRole?.let { role ->
                _uiState.update { it.copy(isLoading = false, role = role, errorMessage = null) }
            }

            val currentUserId = currentUserIdDeferred.await()
            val cachedRelationshipChat = relationshipChatDeferred.await()
            // These fields are attached only after a cached role was shown, and only if the shown
            // role is still this id, because another loadRole may have replaced it meanwhile.
            if (cachedRole != null) {
                _uiState.update {
                    if (it.role?.id == roleId) {
                        it.copy(
                            currentUserId = currentUserId,
                            relationshipChat = cachedRelationshipChat
                        )
                    } else {
                        it
                    }
                }
            }

            // Success overwrites the cached role with the server copy and records currentUserId
            // even when no cache existed.
            when (val result = characterRepository.fetchCharacterDetail(roleId)) {
                is Resource.Success -> {
                    val role = result.data.toRoleUiModel()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            role = role,
                            currentUserId = currentUserId,
                            // Attached with the cached role already; a change made since (moments visibility) stays.
                            relationshipChat = if (cachedRole != null) it.relationshipChat else cachedRelationshipChat
                        )
                    }
                    // This runs after the state update so that the draft values merge into the
                    // server role, not into the cached one.
                    loadEditableDisplayFallbackIfNeeded(roleId, role, currentUserId)
                    loadWeChatBinding()
                }
                is Resource.Error -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        // An already shown role for this id suppresses the error message
                        errorMessage = if (it.role?.id == roleId) null else result.message ?: "角色详情加载失败",
                        currentUserId = currentUserId
                    )
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * 打开 WeChatBinding，并传递当前上下文。
     */
    fun openWeChatBinding() {
        // Does nothing until a role has been loaded.
        val role = _uiState.value.role ?: return
        viewModelScope.launch {
            _events.emit(
                RoleListEvent.OpenWeChatBinding(
                    roleId = role.id,
                    roleName = role.name,
                    roleAvatarUrl = role.avatarUrl
                )
            )
        }
    }

    /**
     * 加载 WeChatBinding，保持界面需要的数据状态。
     */
    fun loadWeChatBinding() {
        viewModelScope.launch {
            // Failures are ignored, so any earlier weChatBinding stays in state.
            when (val result = weChatMpRepository.fetchBinding()) {
                is Resource.Success -> _uiState.update { it.copy(weChatBinding = result.data) }
                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * 打开 或回退，并传递当前上下文。
     */
    fun openChatOrFallback() {
        val role = _uiState.value.role ?: return
        // The flag is set inside the coroutine. It is cleared on the existing-chat, success and
        // error paths, and not on Loading.
        if (_uiState.value.pendingAction) return
        viewModelScope.launch {
            _uiState.update { it.copy(pendingAction = true) }
            // An existing local chat is opened directly, without a server call and without
            // touching isChatted.
            val existingResult = chatRepository.findChatByCharacterUid(role.id)
            val existingChat = (existingResult as? Resource.Success)?.data
            if (existingChat != null) {
                _uiState.update { it.copy(pendingAction = false) }
                _events.emit(existingChat.toOpenChatEvent())
                return@launch
            }

            // Only when no local chat exists is the server asked to open one; the role is marked
            // chatted before the event goes out, and an error just clears the flag.
            when (val result = chatRepository.openChat(role.id)) {
                is Resource.Success -> {
                    val event = RoleListEvent.OpenChat(result.data.id)
                    _uiState.update {
                        it.copy(
                            role = it.role?.copy(isChatted = true),
                            pendingAction = false
                        )
                    }
                    _events.emit(event)
                }
                is Resource.Error -> _uiState.update { it.copy(pendingAction = false) }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * 切换 MomentsVisibility，并同步刷新相关界面状态。
     */
    fun toggleMomentsVisibility() {
        // Needs the relationship chat found by loadRole. The server result becomes is_blocked on a
        // copy of the chat as it was when the call started.
        val relationshipChat = _uiState.value.relationshipChat ?: return
        viewModelScope.launch {
            when (val result = chatRepository.toggleChatBlock(relationshipChat.id)) {
                is Resource.Success -> _uiState.update {
                    it.copy(relationshipChat = relationshipChat.copy(is_blocked = result.data))
                }
                is Resource.Error -> _uiState.update { it.copy(errorMessage = result.message ?: "设置朋友圈可见性失败") }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * 处理 移除relationship操作，并驱动界面状态或事件流更新。
     */
    fun removeRelationship() {
        // On success both the chat and isChatted are cleared, so later toggle or remove calls
        // return at once until a reload.
        val relationshipChat = _uiState.value.relationshipChat ?: return
        viewModelScope.launch {
            when (val result = chatRepository.deleteChat(relationshipChat.id)) {
                is Resource.Success -> _uiState.update {
                    it.copy(
                        role = it.role?.copy(isChatted = false),
                        relationshipChat = null
                    )
                }
                is Resource.Error -> _uiState.update { it.copy(errorMessage = result.message ?: "解除关系失败") }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Yields "" when the profile fetch fails or is still loading; that empty uid is what gets
     * stored and passed to the ownership check.
     */
    internal suspend fun currentUserId(): String {
        return when (val result = userRepository.fetchProfile()) {
            is Resource.Success -> result.data.uid
            is Resource.Error -> ""
            is Resource.Loading -> ""
        }
    }

    /**
     * Fills a blank expressionStyle or relationshipSetting from the editable draft. This applies
     * only to a custom character owned by the current user, and only when at least one of the two
     * fields is blank.
     */
    private suspend fun loadEditableDisplayFallbackIfNeeded(
        roleId: String,
        role: RoleUiModel,
        currentUserId: String
    ) {
        if (!role.isOwnedCustomCharacter(currentUserId)) return
        if (role.expressionStyle.isNotBlank() && role.relationshipSetting.isNotBlank()) return

        val draft = (characterRepository.fetchEditableCharacterDraft(roleId) as? Resource.Success)?.data ?: return
        val fallbackSpeechStyle = parseSpeechStyleDraft(draft.speechStyle)
        _uiState.update { state ->
            val currentRole = state.role
            // The draft is dropped if the screen moved to another role while it was being fetched.
            if (currentRole?.id != roleId) return@update state

            state.copy(
                role = currentRole.copy(
                    expressionStyle = currentRole.expressionStyle.ifBlank { fallbackSpeechStyle },
                    relationshipSetting = currentRole.relationshipSetting.ifBlank {
                        // Summary "  close friends " gives "close friends". A blank summary falls
                        // back to the trimmed stance, and both blank gives "". Non-blank existing
                        // values are kept untouched.
                        listOfNotNull(
                            draft.relationshipStateSummary?.trim().takeIf { !it.isNullOrBlank() },
                            draft.relationshipStance?.trim().takeIf { !it.isNullOrBlank() }
                        ).firstOrNull().orEmpty()
                    }
                )
            )
        }
    }
}
