/*
 * Loads one role's detail and share card for the share screen and publishes the combined result as
 * a single state stream that load writes and the UI reads.
 */
package com.meldabex.moodly.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.CharacterRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CharacterShareViewModel @Inject constructor(
    private val characterRepository: CharacterRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CharacterShareUiState())
    val uiState: StateFlow<CharacterShareUiState> = _uiState.asStateFlow()

    fun load(roleId: String) {
        viewModelScope.launch {
            // Clears any earlier error before fetching, so a retry does not keep showing a stale
            // message while it loads.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // The two fetches run one after the other in this coroutine, so the share card request
            // starts only after the detail call returns.
            val detailResource = characterRepository.fetchCharacterDetail(roleId)
            val shareCardResource = characterRepository.fetchShareCard(roleId)

            // Branches are checked in order, so when both calls fail the detail error message wins
            // and the share card error is dropped.
            when {
                detailResource is Resource.Success && shareCardResource is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            role = detailResource.data.toRoleUiModel(),
                            shareCard = shareCardResource.data
                        )
                    }
                }

                detailResource is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = detailResource.message ?: "角色信息加载失败"
                        )
                    }
                }

                // Reached only when detail did not error; if detail succeeded, the role is still
                // shown alongside the share card error.
                shareCardResource is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            role = (detailResource as? Resource.Success)?.data?.toRoleUiModel(),
                            errorMessage = shareCardResource.message ?: "分享卡片加载失败"
                        )
                    }
                }
            }
        }
    }
}
