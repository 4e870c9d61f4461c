/*
 * Validation and login failures that the auth view model stores in AuthUiState.error.
 */
package com.meldabex.moodly.ui.auth

sealed interface AuthError {
    object InvalidPhone : AuthError
    object InvalidCode : AuthError
    object LoginFailed : AuthError
}
