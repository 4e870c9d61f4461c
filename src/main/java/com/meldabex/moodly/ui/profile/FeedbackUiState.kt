/*
 * Progress of one feedback submission plus an optional error text to show.
 */
package com.meldabex.moodly.ui.profile

data class FeedbackUiState(
    val isSubmitting: Boolean = false,
    val isSubmitted: Boolean = false,
    val errorMessage: String? = null
)
