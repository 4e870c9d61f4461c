/*
 * Base ViewModel that gives subclasses an optimistic like toggle and a toast event stream.
 * toggleLikeInternal flips the like locally through the caller's applyUpdate, then calls the
 * repository; on success it writes the returned count and flag, and on error it restores the
 * earlier flag and emits the error message as a toast.
 */
package com.meldabex.moodly.ui.moments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.repository.MomentsRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class ViewModelWithMomentActions(
    private val repository: MomentsRepository,
) : ViewModel() {
    /**
     * With no collector a value is dropped; with collectors, up to four pending messages are
     * buffered so tryEmit never suspends, and further ones are lost.
     */
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    protected fun emitToast(message: String) {
        _toastEvents.tryEmit(message)
    }

    protected fun toggleLikeInternal(
        moment: Moment,
        applyUpdate: ((Moment) -> Moment) -> Unit,
    ) {
        // Taken from the passed moment, not from current state, so an error restores exactly this
        // value.
        val previousLiked = moment.likedByMe
        val nextLiked = !previousLiked
        // Each transform leaves every moment except the one with the matching momentId untouched.
        applyUpdate { current ->
            if (current.momentId == moment.momentId) {
                current.withLocalLike(nextLiked)
            } else {
                current
            }
        }
        viewModelScope.launch {
            when (val result = repository.setLiked(moment.momentId, nextLiked)) {
                is Resource.Success -> applyUpdate { current ->
                    if (current.momentId == moment.momentId) {
                        current.copy(
                            likeCount = result.data.likeCount,
                            likedByMe = result.data.likedByMe,
                        )
                    } else {
                        current
                    }
                }
                is Resource.Error -> {
                    applyUpdate { current ->
                        if (current.momentId == moment.momentId) {
                            current.withLocalLike(previousLiked)
                        } else {
                            current
                        }
                    }
                    result.message?.let(::emitToast)
                }
                is Resource.Loading -> Unit
            }
        }
    }
}
