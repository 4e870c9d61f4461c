/*
 * Holds character share state, which by default is loading, with no role, card or error.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.CharacterShareCard

data class CharacterShareUiState(
    val isLoading: Boolean = true,
    val role: RoleUiModel? = null,
    val shareCard: CharacterShareCard? = null,
    val errorMessage: String? = null
)
