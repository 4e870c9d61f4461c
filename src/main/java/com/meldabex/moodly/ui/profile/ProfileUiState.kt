/*
 * State for the profile screen: separate flags for loading, saving and invite-code loading, the
 * user, and optional error and saved-message texts.
 */
package com.meldabex.moodly.ui.profile

import com.meldabex.moodly.data.model.User

data class ProfileUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isLoadingInviteCode: Boolean = false,
    val user: User? = null,
    val error: String? = null,
    val savedMessage: String? = null
)
