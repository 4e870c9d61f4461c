/*
 * Loads one moment's detail by the id in the navigation arguments, keeps it in a StateFlow of
 * MomentDetailUiState, and applies likes, comments and deletions through MomentsRepository. On
 * creation it shows a seed from MomentDetailSeedStore if one exists, then calls refresh;
 * startPolling and stopPolling run a silent re-fetch every five seconds. Each repository result is
 * a Resource: Success updates state, Error usually emits toast text, and Loading is ignored.
 * One-off messages and close requests go out through two SharedFlows with no replay, so events
 * sent while nothing collects are not kept.
 */
package com.meldabex.moodly.ui.moments

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.model.MomentComment
import com.meldabex.moodly.data.repository.MomentsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

private const val DETAIL_POLL_INTERVAL_MS = 5_000L

/** 评论输入长度上限。 */
const val MomentCommentMaxLength = 500

@HiltViewModel
class MomentDetailViewModel @Inject constructor(
    private val momentsRepository: MomentsRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Uri.decode undoes the percent-encoding of the route argument. A missing argument becomes an
     * empty id rather than a crash.
     */
    private val momentId: String = Uri.decode(savedStateHandle.get<String>("momentId") ?: "")

    private val _uiState = MutableStateFlow(MomentDetailUiState())
    val uiState: StateFlow<MomentDetailUiState> = _uiState.asStateFlow()

    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    private val _closedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val closedEvents: SharedFlow<Unit> = _closedEvents.asSharedFlow()

    /**
     * Holds the running poll loop so stopPolling can cancel it. fetchDetail's 404 branch also
     * cancels it.
     */
    private var pollJob: Job? = null

    init {
        // Show the seeded moment right away, then refresh from the backend.
        val seed: Moment? = MomentDetailSeedStore.consume(momentId)
        if (seed != null) {
            // isLoading is set to false so the seeded content shows at once while refresh runs
            // behind it.
            _uiState.value = MomentDetailUiState(moment = seed, isLoading = false)
        }
        refresh()
    }

    fun startPolling() {
        // This guard stops repeated calls, such as one on every resume, from starting a second
        // loop.
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first poll fires five seconds after start and not
                // right away.
                delay(DETAIL_POLL_INTERVAL_MS)
                refreshSilently()
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    fun refresh() {
        viewModelScope.launch {
            fetchDetail(silent = false)
        }
    }

    fun updateCommentInput(value: String) {
        // Longer input is cut, not rejected. A 600-character paste keeps its first 500 characters.
        _uiState.update { it.copy(commentInput = value.take(MomentCommentMaxLength)) }
    }

    fun setReplyTo(comment: MomentComment?) {
        _uiState.update { it.copy(replyTo = comment) }
    }

    fun toggleLike() {
        val current = _uiState.value.moment ?: return
        val desired = !current.likedByMe
        // Optimistic update
        _uiState.update {
            // The like is flipped locally before the request. Success later overwrites it with
            // server values, and Error applies the opposite flip.
            it.copy(moment = it.moment?.withLocalLike(desired))
        }
        viewModelScope.launch {
            when (val result = momentsRepository.setLiked(current.momentId, desired)) {
                is Resource.Success -> {
                    // The server's count and flag replace the local guess, so likes from other
                    // users made meanwhile also show up.
                    _uiState.update {
                        it.copy(
                            moment = it.moment?.copy(
                                likeCount = result.data.likeCount,
                                likedByMe = result.data.likedByMe,
                            ),
                        )
                    }
                }

                is Resource.Error -> {
                    // Roll back
                    _uiState.update {
                        // The rollback flips the current moment back and does not restore a
                        // snapshot. Any fetch that landed in between is kept.
                        it.copy(moment = it.moment?.withLocalLike(!desired))
                    }
                    result.message?.let { _toastEvents.tryEmit(it) }
                }

                is Resource.Loading -> Unit
            }
        }
    }

    fun sendComment() {
        val state = _uiState.value
        val content = state.commentInput.trim()
        // Blank or whitespace-only input does nothing. isSending blocks a second send while one is
        // in flight.
        if (content.isEmpty() || state.isSending) return
        _uiState.update { it.copy(isSending = true) }
        viewModelScope.launch {
            // replyTo and content come from the state captured before launch, so edits made during
            // the request do not change what is sent.
            when (val result = momentsRepository.createComment(momentId, content, state.replyTo?.commentId)) {
                is Resource.Success -> {
                    // The returned comment is appended and the count goes up by one. Input and
                    // replyTo are cleared even if moment is null.
                    _uiState.update { current ->
                        val updatedMoment = current.moment?.let { moment ->
                            moment.copy(
                                comments = moment.comments + result.data,
                                commentCount = moment.commentCount + 1,
                            )
                        }
                        current.copy(
                            moment = updatedMoment,
                            isSending = false,
                            commentInput = "",
                            replyTo = null,
                        )
                    }
                }

                is Resource.Error -> {
                    // commentInput is left as it was, so the user can retry without typing again.
                    _uiState.update { it.copy(isSending = false) }
                    _toastEvents.tryEmit(result.message ?: "评论失败，请稍后重试")
                }

                is Resource.Loading -> Unit
            }
        }
    }

    fun deleteComment(comment: MomentComment) {
        viewModelScope.launch {
            when (val result = momentsRepository.deleteComment(momentId, comment.commentId)) {
                is Resource.Success -> {
                    _uiState.update { current ->
                        val updated = current.moment?.let { m ->
                            m.copy(
                                comments = m.comments.filterNot { it.commentId == comment.commentId },
                                commentCount = (m.commentCount - 1).coerceAtLeast(0),
                            )
                        }
                        // The count is clamped at zero, so a count already at 0 stays 0 instead of
                        // going to -1.
                        current.copy(moment = updated)
                    }
                }

                is Resource.Error -> _toastEvents.tryEmit(result.message ?: "删除失败，请稍后重试")
                is Resource.Loading -> Unit
            }
        }
    }

    fun deleteMoment() {
        viewModelScope.launch {
            when (val result = momentsRepository.deleteMoment(momentId)) {
                is Resource.Success -> {
                    _toastEvents.tryEmit("已删除")
                    // The close event follows the toast, so the screen can leave after a
                    // successful delete.
                    _closedEvents.tryEmit(Unit)
                }

                is Resource.Error -> _toastEvents.tryEmit(result.message ?: "删除失败，请稍后重试")
                is Resource.Loading -> Unit
            }
        }
    }

    private suspend fun refreshSilently() {
        fetchDetail(silent = true)
    }

    private suspend fun fetchDetail(silent: Boolean) {
        when (val result = momentsRepository.fetchMomentDetail(momentId)) {
            is Resource.Success -> {
                // The whole moment is replaced by the server copy, which overwrites any local
                // optimistic changes.
                _uiState.update {
                    it.copy(moment = result.data, isLoading = false)
                }
            }

            is Resource.Error -> {
                val throwable = result.throwable
                // A 404 means the moment no longer exists. Polling stops and isGone is set. Only a
                // non-silent fetch shows a toast and closes the screen, so a deletion found by
                // polling only changes the state.
                if (throwable is HttpException && throwable.code() == 404) {
                    stopPolling()
                    _uiState.update { it.copy(isGone = true, isLoading = false) }
                    if (!silent) {
                        _toastEvents.tryEmit("动态已删除")
                        _closedEvents.tryEmit(Unit)
                    }
                } else {
                    // Other errors keep the moment already shown. Polling errors never show a
                    // toast.
                    _uiState.update { it.copy(isLoading = false) }
                    if (!silent) {
                        result.message?.let { _toastEvents.tryEmit(it) }
                    }
                }
            }

            is Resource.Loading -> Unit
        }
    }
}
