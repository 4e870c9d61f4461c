/*
 * One-shot outcomes the auth view model emits on its events SharedFlow; two of them carry a
 * message for display.
 */
package com.meldabex.moodly.ui.auth

sealed interface AuthEvent {
    object CodeSentSuccess : AuthEvent
    object CodeSentFailed : AuthEvent
    object LoginSuccess : AuthEvent
    data class AccountDeletionFailed(val message: String) : AuthEvent
    data class TurnstileRequired(val message: String) : AuthEvent
    object AgreementConfirmationRequired : AuthEvent
    object LogoutSuccess : AuthEvent
}
