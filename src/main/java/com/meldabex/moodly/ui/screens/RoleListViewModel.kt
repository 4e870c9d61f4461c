/*
 * Holds the role list screen's two tabs, hot and friends, in one StateFlow and sends one-shot
 * navigation through a SharedFlow. On creation it starts listening for refresh requests from the
 * coordinator, fills empty tabs from two deferred loads, and forces a refresh. requestRefresh
 * loads both tabs concurrently and keeps only owned custom characters in friends. It marks a hot
 * role as chatted when its id appears in friends, then reconciles the results with the earlier
 * lists. The open-chat, redeem and delete actions each set a pending id or flag to ignore repeat
 * taps, call the repositories, and then update state or emit an event.
 */
package com.meldabex.moodly.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.CharacterRepository
import com.meldabex.moodly.data.repository.ChatRepository
import com.meldabex.moodly.data.repository.UserRepository
import com.meldabex.moodly.ui.chat.ChatRefreshCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RoleListViewModel @Inject constructor(
    internal val characterRepository: CharacterRepository,
    private val chatRepository: ChatRepository,
    private val userRepository: UserRepository,
    private val chatRefreshCoordinator: ChatRefreshCoordinator
) : ViewModel() {
    /**
     * Default maximum age for refreshIfNeeded. With roles visible, a refresh asked for within 45
     * seconds of the last completed one is skipped.
     */
    private val refreshIntervalMillis = 45_000L
    private val _uiState = MutableStateFlow(RoleListUiState())
    val uiState: StateFlow<RoleListUiState> = _uiState.asStateFlow()

    /**
     * Created without replay, so an event emitted while nothing collects is lost, not delivered
     * later.
     */
    private val _events = MutableSharedFlow<RoleListEvent>()
    val events: SharedFlow<RoleListEvent> = _events.asSharedFlow()
    /**
     * Zero means no refresh has completed yet, and requestRefresh always treats that as stale.
     */
    private var lastRefreshAtMillis = 0L
    /**
     * While set, any further requestRefresh call returns at once without queuing, even a forced
     * one.
     */
    private var isRefreshInFlight = false
    /**
     * Records which coroutine owns isRefreshInFlight, so that only the owning job's finally block
     * clears it.
     */
    private var refreshJob: Job? = null

    /**
     * The observer is registered before any load. The cache restore never overwrites tabs that
     * already hold roles, so a forced refresh that finishes first keeps its data.
     */
    init {
        observeRoleListRefreshRequests()
        restoreCachedRolesIfNeeded()
        refreshAll(force = true)
    }

    /**
     * With maxAgeMillis 0 the age test now - lastRefreshAtMillis < 0 fails while the clock moves
     * forward, so even force = false refreshes unless a refresh is in flight.
     */
    fun refreshAll(force: Boolean = true) {
        requestRefresh(force = force, maxAgeMillis = 0L)
    }

    /**
     * Example: the last refresh ended at 100_000 with roles visible. A call at 130_000 is skipped
     * because 30_000 < 45_000, and a call at 150_000 refreshes.
     */
    fun refreshIfNeeded(maxAgeMillis: Long = refreshIntervalMillis) {
        requestRefresh(force = false, maxAgeMillis = maxAgeMillis)
    }

    /**
     * Resets the timestamp and drops the running refresh so that the forced refresh below is not
     * stopped by the in-flight check. The cancelled job's finally block then finds refreshJob no
     * longer pointing at itself and leaves the flags alone.
     */
    fun reloadAfterYouthModeChange() {
        lastRefreshAtMillis = 0L
        refreshJob?.cancel()
        refreshJob = null
        isRefreshInFlight = false
        // Both tabs are replaced with new RoleTabState values in loading state, and any pending
        // action, pending delete or action error is cleared.
        _uiState.update {
            it.copy(
                hot = RoleTabState(isLoading = true),
                friends = RoleTabState(isLoading = true),
                pendingActionRoleId = null,
                pendingDeleteRoleId = null,
                actionErrorMessage = null
            )
        }
        refreshAll(force = true)
    }

    private fun observeRoleListRefreshRequests() {
        viewModelScope.launch {
            // Collects for the life of viewModelScope, handing each request to a collector object
            // built with this view model.
            chatRefreshCoordinator.roleListRefreshRequests.collect(
                RoleListViewModelObserveRoleListRefreshRequestsClosure1x1(this@RoleListViewModel)
            )
        }
    }

    private fun restoreCachedRolesIfNeeded() {
        viewModelScope.launch {
            // Both loads start before either is awaited, so they run while the user id is fetched.
            val hotDeferred = async(block = RoleListViewModelRestoreCachedRolesIfNeededHotDeferredClosure1x1(this@RoleListViewModel))
            val friendsDeferred = async(block = RoleListViewModelRestoreCachedRolesIfNeededFriendsDeferredClosure1x1(this@RoleListViewModel))
            val currentUserId = currentUserId()

            val cachedFriends = (friendsDeferred.await() as? Resource.Success)?.data.orEmpty()
            // Only owned custom characters go into friends, newest created first, each shown as
            // chatted and custom. A result that is not Success counts as an empty list.
            val friendRoles = cachedFriends
                .filter { it.isOwnedCustomCharacter(currentUserId) }
                .sortedByCreatedAtDescending()
                .map { it.toRoleUiModel(forceChatted = true, isCustom = true) }
            // Example: a hot item with characterUid "a" and isChatted false is shown as chatted if
            // "a" is among the friend ids.
            val friendIds = friendRoles.mapTo(LinkedHashSet(), RoleUiModel::id)
            val hotRoles = (hotDeferred.await() as? Resource.Success)?.data.orEmpty().map { item ->
                item.toRoleUiModel(forceChatted = item.isChatted || friendIds.contains(item.characterUid))
            }

            // With nothing to show, state is left unchanged and the forced refresh fills the tabs.
            if (hotRoles.isEmpty() && friendRoles.isEmpty()) return@launch

            // Checked inside update: if a refresh has already put roles in either tab, that
            // fresher state is kept.
            _uiState.update { current ->
                if (current.hot.roles.isNotEmpty() || current.friends.roles.isNotEmpty()) return@update current
                current.copy(
                    hot = RoleTabState(isLoading = false, isRefreshing = false, roles = hotRoles),
                    friends = RoleTabState(isLoading = false, isRefreshing = false, roles = friendRoles),
                    currentUserId = currentUserId
                )
            }
        }
    }

    private fun requestRefresh(force: Boolean, maxAgeMillis: Long) {
        viewModelScope.launch {
            // This snapshot decides loading versus refreshing and supplies the previous lists used
            // by reconcileRoles.
            val snapshot = _uiState.value
            val hasVisibleRoles = snapshot.hot.roles.isNotEmpty() || snapshot.friends.roles.isNotEmpty()
            val now = System.currentTimeMillis()

            // Skipped only when all four hold: not forced, roles on screen, at least one completed
            // refresh, and last refresh younger than maxAgeMillis.
            if (!force && hasVisibleRoles && lastRefreshAtMillis != 0L && now - lastRefreshAtMillis < maxAgeMillis) {
                return@launch
            }
            if (isRefreshInFlight) return@launch
            isRefreshInFlight = true
            // This coroutine's own Job, stored so that the finally block can tell whether it still
            // owns the in-flight flag.
            val currentRefreshJob = coroutineContext[Job]
            refreshJob = currentRefreshJob

            // With roles visible the tabs show a refresh indicator, otherwise a full loading
            // state. A tab with roles keeps its error message, and a tab with none has its error
            // cleared.
            _uiState.update {
                it.copy(
                    hot = it.hot.copy(
                        isLoading = !hasVisibleRoles,
                        isRefreshing = hasVisibleRoles,
                        errorMessage = if (it.hot.roles.isEmpty()) null else it.hot.errorMessage
                    ),
                    friends = it.friends.copy(
                        isLoading = !hasVisibleRoles,
                        isRefreshing = hasVisibleRoles,
                        errorMessage = if (it.friends.roles.isEmpty()) null else it.friends.errorMessage
                    ),
                    actionErrorMessage = null
                )
            }

            try {
                // Both loads run concurrently with the profile fetch below.
                val hotDeferred = async(block = RoleListViewModelRequestRefreshHotDeferredClosure1x1(this@RoleListViewModel))
                val friendsDeferred = async(block = RoleListViewModelRequestRefreshFriendsDeferredClosure1x1(this@RoleListViewModel))
                val currentUserId = currentUserId()
                val previousHotRoles = snapshot.hot.roles
                val previousFriendRoles = snapshot.friends.roles

                val friendsState = when (val friendsResult = friendsDeferred.await()) {
                    is Resource.Success -> {
                        // Same filter, order and mapping as the cache restore, so both paths build
                        // friend roles the same way.
                        val nextRoles = friendsResult.data
                            .filter { it.isOwnedCustomCharacter(currentUserId) }
                            .sortedByCreatedAtDescending()
                            .map { it.toRoleUiModel(forceChatted = true, isCustom = true) }
                        // Reconciling against the snapshot keeps old instances for roles whose
                        // data did not change.
                        RoleTabState(
                            isLoading = false,
                            isRefreshing = false,
                            roles = reconcileRoles(previousFriendRoles, nextRoles),
                            errorMessage = null
                        )
                    }

                    is Resource.Error -> {
                        // Reads the live state, not the snapshot, so roles written since the
                        // refresh began are kept. An error shows only if the tab is empty, with a
                        // fixed fallback when the result has no message.
                        val currentFriendRoles = _uiState.value.friends.roles
                        RoleTabState(
                            isLoading = false,
                            isRefreshing = false,
                            roles = currentFriendRoles,
                            errorMessage = if (currentFriendRoles.isEmpty()) friendsResult.message ?: "我的好友加载失败" else null
                        )
                    }

                    is Resource.Loading -> RoleTabState(
                        isLoading = false,
                        isRefreshing = false,
                        roles = previousFriendRoles,
                        errorMessage = null
                    )
                }

                // Built from the final friends state, which includes roles kept after a friends
                // error, so hot roles are marked chatted against what the friends tab will show.
                val friendIds = friendsState.roles.mapTo(LinkedHashSet(), RoleUiModel::id)
                when (val hotResult = hotDeferred.await()) {
                    is Resource.Success -> {
                        val nextHotRoles = hotResult.data.map { item ->
                            item.toRoleUiModel(forceChatted = item.isChatted || friendIds.contains(item.characterUid))
                        }
                        // Hot roles and friends are written in one update, so the two tabs never
                        // disagree about chatted state.
                        _uiState.update {
                            it.copy(
                                hot = RoleTabState(
                                    isLoading = false,
                                    isRefreshing = false,
                                    roles = reconcileRoles(previousHotRoles, nextHotRoles)
                                ),
                                friends = friendsState,
                                currentUserId = currentUserId
                            )
                        }
                    }

                    is Resource.Error -> {
                        // Keeps whatever hot roles are on screen and reports the error only when
                        // there are none.
                        _uiState.update {
                            it.copy(
                                hot = RoleTabState(
                                    isLoading = false,
                                    isRefreshing = false,
                                    roles = it.hot.roles,
                                    errorMessage = if (it.hot.roles.isEmpty()) {
                                        hotResult.message ?: "角色列表加载失败"
                                    } else {
                                        null
                                    }
                                ),
                                friends = friendsState,
                                currentUserId = currentUserId
                            )
                        }
                    }

                    is Resource.Loading -> Unit
                }

                // Stamped even when either load failed, so refreshIfNeeded then waits the full
                // interval before trying again.
                lastRefreshAtMillis = System.currentTimeMillis()
            } finally {
                // A newer refresh started after reloadAfterYouthModeChange owns the flags, so this
                // job clears them only if it is still the recorded one.
                if (refreshJob === currentRefreshJob) {
                    isRefreshInFlight = false
                    refreshJob = null
                }
            }
        }
    }

    fun onRoleClicked(role: RoleUiModel) {
        viewModelScope.launch {
            // Launched because emit suspends until the event reaches collectors.
            _events.emit(RoleListEvent.OpenRoleDetail(role.id))
        }
    }

    fun onRoleActionClicked(role: RoleUiModel) {
        // While one role's action is pending, taps on any role are ignored.
        if (_uiState.value.pendingActionRoleId != null) return
        viewModelScope.launch {
            _uiState.update { it.copy(pendingActionRoleId = role.id, actionErrorMessage = null) }
            // An existing local chat is opened directly without calling openChat. A lookup that is
            // not Success, or that finds no chat, falls through to openChat.
            when (val localChatResult = chatRepository.findChatByCharacterUid(role.id)) {
                is Resource.Success -> {
                    val localChat = localChatResult.data
                    if (localChat != null) {
                        _uiState.update { it.copy(pendingActionRoleId = null) }
                        _events.emit(localChat.toOpenChatEvent())
                        return@launch
                    }
                }
                else -> Unit
            }
            // On success the role is marked chatted in both tabs before navigation. On error the
            // pending id is cleared and a message is shown, with a fixed fallback.
            when (val chatResult = chatRepository.openChat(role.id)) {
                is Resource.Success -> {
                    markRoleAsChatted(role.copy(isChatted = true))
                    _uiState.update { it.copy(pendingActionRoleId = null) }
                    _events.emit(RoleListEvent.OpenChat(chatResult.data.id))
                }
                is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            pendingActionRoleId = null,
                            actionErrorMessage = chatResult.message ?: "暂时无法打开会话，请稍后重试"
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Called once the UI has shown the action error, so it is not shown again.
     */
    fun consumeActionError() {
        _uiState.update { it.copy(actionErrorMessage = null) }
    }

    /**
     * Called once the UI has shown the toast, so it is not shown again.
     */
    fun consumeToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    fun redeemCharacter(rawCode: String) {
        // Example: "  ab12 " becomes "AB12". Blank input sets an error without any repository
        // call.
        val code = rawCode.trim().uppercase()
        if (code.isBlank()) {
            _uiState.update { it.copy(actionErrorMessage = "请输入角色码") }
            return
        }
        // A second redeem is ignored while one is running.
        if (_uiState.value.isRedeeming) return
        viewModelScope.launch {
            _uiState.update { it.copy(isRedeeming = true, actionErrorMessage = null, toastMessage = null) }
            // The click is recorded before redeeming, whatever the redeem result.
            characterRepository.recordRedeemClick(code)
            when (val redeemResult = characterRepository.redeemCharacter(code)) {
                is Resource.Success -> {
                    val redeemed = redeemResult.data
                    _uiState.update {
                        it.copy(
                            isRedeeming = false,
                            toastMessage = redeemed.successToast()
                        )
                    }
                    // Refreshes this list and notifies the coordinator before any navigation.
                    refreshAll()
                    chatRefreshCoordinator.requestListRefresh()
                    // A returned chat id is opened directly. Otherwise a chat is opened by
                    // characterUid, and a failure there emits nothing.
                    val directChatId = redeemed.chatId?.trim().orEmpty()
                    if (directChatId.isNotBlank()) {
                        _events.emit(RoleListEvent.OpenChat(directChatId))
                    } else {
                        val characterUid = redeemed.characterUid?.trim().orEmpty()
                        // With neither id, the success toast is the only result.
                        if (characterUid.isBlank()) return@launch
                        when (val chatResult = chatRepository.openChat(characterUid)) {
                            is Resource.Success -> _events.emit(RoleListEvent.OpenChat(chatResult.data.id))
                            else -> Unit
                        }
                    }
                }
                is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            isRedeeming = false,
                            actionErrorMessage = redeemResult.message ?: "兑换失败，请稍后重试"
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun deleteRole(role: RoleUiModel) {
        // Only one delete runs at a time, and further delete calls are ignored until it ends.
        if (_uiState.value.pendingDeleteRoleId != null) return
        viewModelScope.launch {
            _uiState.update { it.copy(pendingDeleteRoleId = role.id, actionErrorMessage = null) }
            // The local chat is looked up before the server delete, so its id is known for local
            // removal once the delete succeeds.
            val localChatResult = chatRepository.findChatByCharacterUid(role.id)
            when (val deleteResult = characterRepository.deleteCustomCharacter(role.id)) {
                is Resource.Success -> {
                    (localChatResult as? Resource.Success)?.data?.let { chat ->
                        chatRepository.deleteChatLocally(chat.id)
                    }
                    // The role stays in hot but is shown as not chatted, and it is removed from
                    // friends.
                    _uiState.update { current ->
                        current.copy(
                            hot = current.hot.copy(
                                roles = current.hot.roles.map {
                                    if (it.id == role.id) it.copy(isChatted = false) else it
                                }
                            ),
                            friends = current.friends.copy(
                                roles = current.friends.roles.filterNot { it.id == role.id }
                            ),
                            pendingDeleteRoleId = null
                        )
                    }
                }
                is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            pendingDeleteRoleId = null,
                            actionErrorMessage = deleteResult.message ?: "删除角色失败，请稍后重试"
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    private fun markRoleAsChatted(role: RoleUiModel) {
        _uiState.update { current ->
            val nextHotRoles = current.hot.roles.map {
                if (it.id == role.id) it.copy(isChatted = true) else it
            }
            val isOwnedCustom = role.isOwnedCustomCharacter(current.currentUserId)
            // A role already in friends is marked chatted in place. An owned custom role not yet
            // there is placed at the front. Any other role leaves friends unchanged.
            val nextFriendRoles = if (current.friends.roles.any { it.id == role.id }) {
                current.friends.roles.map {
                    if (it.id == role.id) it.copy(isChatted = true) else it
                }
            } else if (isOwnedCustom) {
                listOf(role.copy(isChatted = true)) + current.friends.roles
            } else {
                current.friends.roles
            }
            current.copy(
                hot = current.hot.copy(roles = nextHotRoles),
                friends = current.friends.copy(roles = nextFriendRoles)
            )
        }
    }

    private suspend fun currentUserId(): String {
        // Falls back to orEmpty when the profile fetch does not succeed or has no uid.
        return (userRepository.fetchProfile() as? Resource.Success)?.data?.uid.orEmpty()
    }

    // Keeps the existing instance for every incoming role that is equal to it.
    private fun reconcileRoles(
        existing: List<RoleUiModel>,
        incoming: List<RoleUiModel>
    ): List<RoleUiModel> {
        // With no earlier list there is nothing to reuse, so incoming is returned as it is.
        if (existing.isEmpty()) return incoming
        // If an id appears more than once in existing, associateBy keeps the last instance. Order
        // and membership always follow incoming, so roles missing from it are dropped.
        val existingById = existing.associateBy(RoleUiModel::id)
        val mapped = incoming.map { item ->
            val current = existingById[item.id]
            if (current != null && current == item) {
                current
            } else {
                item
            }
        }
        return mapped
    }
}
