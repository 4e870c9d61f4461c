package com.meldabex.moodly.ui.moments

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.repository.MomentsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The home moments tab: the newest page first, older pages by the last moment's id, the unread
 * notification count for the header dot, likes and deletes of the user's own moments.
 */
@HiltViewModel
class MomentsFeedViewModel @Inject constructor(
    private val momentsRepository: MomentsRepository,
) : ViewModelWithMomentActions(momentsRepository) {

    private val _uiState = MutableStateFlow(MomentsFeedUiState())
    val uiState: StateFlow<MomentsFeedUiState> = _uiState.asStateFlow()

    init {
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch { loadFirstPage(showToast = true) }
    }

    /**
     * Pull to refresh: asks the server to generate new character moments, then reloads the first
     * page.
     */
    fun refresh() {
        if (_uiState.value.isRefreshing) return
        _uiState.update { it.copy(isRefreshing = true) }
        viewModelScope.launch {
            momentsRepository.requestFeedRefresh()
            loadFirstPage(showToast = true)
        }
    }

    /**
     * On resume: reloads the first page and the unread count without a spinner or a toast.
     */
    fun refreshSilently() {
        if (_uiState.value.isLoading || _uiState.value.isRefreshing) return
        viewModelScope.launch { loadFirstPage(showToast = false) }
    }

    fun loadMore() {
        val current = _uiState.value
        if (current.isLoadingMore || !current.hasMore) return
        val cursor = current.moments.lastOrNull()?.momentId ?: return
        _uiState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            when (val result = momentsRepository.fetchFeed(beforeId = cursor)) {
                is Resource.Success -> _uiState.update { state ->
                    // Appended to the list as it is now, dropping moments already held.
                    val known = state.moments.map { it.momentId }.toSet()
                    state.copy(
                        isLoadingMore = false,
                        moments = state.moments + result.data.items.filterNot { it.momentId in known },
                        hasMore = result.data.hasMore,
                    )
                }

                is Resource.Error -> {
                    _uiState.update { it.copy(isLoadingMore = false) }
                    result.message?.let(::emitToast)
                }

                Resource.Loading -> Unit
            }
        }
    }

    fun toggleLike(moment: Moment) {
        toggleLikeInternal(moment) { transform ->
            _uiState.update { state -> state.copy(moments = state.moments.map(transform)) }
        }
    }

    fun deleteMoment(moment: Moment) {
        viewModelScope.launch {
            when (val result = momentsRepository.deleteMoment(moment.momentId)) {
                is Resource.Success -> {
                    _uiState.update { state ->
                        state.copy(moments = state.moments.filterNot { it.momentId == moment.momentId })
                    }
                    emitToast("已删除")
                }

                is Resource.Error -> emitToast(result.message ?: "删除失败，请稍后重试")
                Resource.Loading -> Unit
            }
        }
    }

    /**
     * Called when the notifications page opens, which marks them read there; the dot goes at once.
     */
    fun markNotificationsSeen() {
        _uiState.update { it.copy(unreadCount = 0) }
    }

    private suspend fun loadFirstPage(showToast: Boolean) {
        when (val result = momentsRepository.fetchFeed()) {
            is Resource.Success -> _uiState.update {
                it.copy(
                    moments = result.data.items,
                    hasMore = result.data.hasMore,
                    isLoading = false,
                    isRefreshing = false,
                    hasLoaded = true,
                    featureUnavailable = false,
                )
            }

            is Resource.Error -> {
                // A 404 means the feed is not open for this account; the tab shows that notice.
                val unavailable = (result.throwable as? HttpException)?.code() == 404
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        hasLoaded = true,
                        featureUnavailable = unavailable,
                    )
                }
                if (showToast && !unavailable) result.message?.let(::emitToast)
                return
            }

            Resource.Loading -> Unit
        }
        when (val unread = momentsRepository.fetchUnreadCount()) {
            is Resource.Success -> _uiState.update { it.copy(unreadCount = unread.data) }
            else -> Unit
        }
    }
}
