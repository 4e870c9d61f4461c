/*
 * Loads moment notifications from the repository into a StateFlow of screen state and sends
 * user-facing messages through a separate SharedFlow. The first page is fetched on construction.
 * loadMore then pages backwards from the last loaded notification's id and appends the results.
 * Errors clear the matching loading flag and forward the error message, if there is one, as a
 * toast event.
 */
package com.meldabex.moodly.ui.moments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MomentsRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MomentsNotificationsViewModel @Inject constructor(
    private val momentsRepository: MomentsRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(MomentsNotificationsUiState())
    val uiState: StateFlow<MomentsNotificationsUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends; with no replay and four extra slots, events sent while no one
     * collects are not kept.
     */
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            when (val result = momentsRepository.fetchNotifications()) {
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            notifications = result.data.items,
                            isLoading = false,
                            hasMore = result.data.hasMore
                        )
                    }
                    // Notifications are marked read only after a successful first-page fetch.
                    momentsRepository.markNotificationsRead()
                }
                is Resource.Error -> {
                    _uiState.update { it.copy(isLoading = false) }
                    result.message?.let { _toastEvents.tryEmit(it) }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // Guards against overlapping requests, a finished feed and an empty list, which would make
        // last() throw below.
        if (state.isLoadingMore || !state.hasMore || state.notifications.isEmpty()) return
        _uiState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            // Uses the snapshot taken before the flag update; e.g. with loaded items ending at id
            // X, the next request asks for items before X.
            val lastId = state.notifications.last().notificationId
            when (val result = momentsRepository.fetchNotifications(beforeId = lastId)) {
                is Resource.Success -> {
                    _uiState.update { s ->
                        s.copy(
                            notifications = s.notifications + result.data.items,
                            isLoadingMore = false,
                            hasMore = result.data.hasMore
                        )
                    }
                }
                is Resource.Error -> {
                    _uiState.update { it.copy(isLoadingMore = false) }
                    result.message?.let { _toastEvents.tryEmit(it) }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    fun notifyMomentDeleted() {
        // Fixed message emitted when a tapped notification's moment has no usable id.
        _toastEvents.tryEmit("动态已删除")
    }
}
