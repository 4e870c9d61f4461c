/*
 * Loads a character's profile and moments feed into one state flow, pages older moments by cursor,
 * and applies likes and deletions to the loaded list. The character id comes from the URI-decoded
 * navigation argument, and init starts loading at once. load fetches the profile, then the feed,
 * in one coroutine. loadMore needs a loaded feed whose last moment id serves as the cursor. Errors
 * only clear the relevant loading flag and show their message as a toast.
 */
package com.meldabex.moodly.ui.moments

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.data.repository.MomentsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CharacterMomentsViewModel @Inject constructor(
    private val momentsRepository: MomentsRepository,
    savedStateHandle: SavedStateHandle
) : ViewModelWithMomentActions(momentsRepository) {

    private val characterId: String = Uri.decode(
        savedStateHandle.get<String>("characterId").orEmpty()
    )

    private val _uiState = MutableStateFlow(CharacterMomentsUiState())
    val uiState: StateFlow<CharacterMomentsUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The profile result is handled before the feed is requested, so a profile error does
            // not stop the feed from loading.
            when (val profile = momentsRepository.fetchCharacterProfile(characterId)) {
                is Resource.Success -> _uiState.update { it.copy(profile = profile.data) }
                is Resource.Error -> profile.message?.let(::emitToast)
                Resource.Loading -> Unit
            }

            when (val feed = momentsRepository.fetchFeed(author = characterId)) {
                is Resource.Success -> _uiState.update {
                    // Replaces the list rather than appending, so calling load again resets it to
                    // the newest page.
                    it.copy(
                        isLoading = false,
                        moments = feed.data.items,
                        hasMore = feed.data.hasMore
                    )
                }

                is Resource.Error -> {
                    // Cleared on error too, so the screen leaves its loading state even with no
                    // moments.
                    _uiState.update { it.copy(isLoading = false) }
                    feed.message?.let(::emitToast)
                }

                Resource.Loading -> Unit
            }
        }
    }

    fun loadMore() {
        val current = _uiState.value
        // Prevents overlapping page requests and paging past the last page.
        if (current.isLoadingMore || !current.hasMore) return
        // With no moments loaded there is no cursor, so nothing is requested.
        val cursor = current.moments.lastOrNull()?.momentId ?: return

        // Set before launching, so a second call made before the coroutine finishes is rejected by
        // the guard above.
        _uiState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            when (val result = momentsRepository.fetchFeed(beforeId = cursor, author = characterId)) {
                is Resource.Success -> _uiState.update {
                    // Appends the older page to the list current at completion, e.g. 20 loaded
                    // plus 20 fetched gives 40.
                    it.copy(
                        isLoadingMore = false,
                        moments = it.moments + result.data.items,
                        hasMore = result.data.hasMore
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
        // The base-class helper passes a transform, which is applied to every moment in the
        // current list.
        toggleLikeInternal(moment) { transform ->
            _uiState.update { state -> state.copy(moments = state.moments.map(transform)) }
        }
    }

    fun deleteMoment(moment: Moment) {
        viewModelScope.launch {
            when (val result = momentsRepository.deleteMoment(moment.momentId)) {
                is Resource.Success -> {
                    // Removes the moment locally and lowers the profile count, floored at zero: 1
                    // becomes 0 and 0 stays 0. A profile that is not loaded stays null.
                    _uiState.update { state ->
                        state.copy(
                            moments = state.moments.filterNot { it.momentId == moment.momentId },
                            profile = state.profile?.copy(
                                momentCount = (state.profile.momentCount - 1).coerceAtLeast(0)
                            )
                        )
                    }
                    emitToast("已删除")
                }

                is Resource.Error -> result.message?.let(::emitToast)
                Resource.Loading -> Unit
            }
        }
    }
}
