/*
 * Immutable screen state for one character's moments page; isLoading starts true so the page shows
 * loading before the first fetch.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.CharacterMomentsProfile
import com.meldabex.moodly.data.model.Moment

data class CharacterMomentsUiState(
    val profile: CharacterMomentsProfile? = null,
    val moments: List<Moment> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false
)
