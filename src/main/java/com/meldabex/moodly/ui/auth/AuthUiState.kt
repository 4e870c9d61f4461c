/*
 * Immutable phone-login form state, replaced via copy; countdown is the seconds left before
 * another code may be requested.
 */
package com.meldabex.moodly.ui.auth

data class AuthUiState(
    val phone: String = "",
    val code: String = "",
    val countdown: Int = 0,
    val isLoading: Boolean = false,
    val isCodeSent: Boolean = false,
    val hasAcceptedAgreement: Boolean = false,
    val error: AuthError? = null,
    val serverMessage: String? = null,
)
