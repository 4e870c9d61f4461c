/*
 * Handles auth events received by the login screen by updating the screen's shared Compose state.
 * Success calls onLoginSuccess, and an agreement request opens the agreement dialog. Code-sent
 * results and Turnstile requests toggle the submitting and challenge flags. Any other event is
 * ignored.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.meldabex.moodly.ui.auth.AuthEvent
import com.meldabex.moodly.ui.auth.AuthUiState
import com.meldabex.moodly.ui.auth.AuthViewModel

internal class LoginScreenLoginScreenClosure1x1x1(
    private val onLoginSuccess: () -> Unit,
    private val authViewModel: AuthViewModel,
    private val context: Context,
    private val showAgreementDialog: MutableState<Boolean>,
    private val isTurnstileSubmitting: MutableState<Boolean>,
    private val showTurnstileChallenge: MutableState<Boolean>,
    private val uiState: State<AuthUiState>,
    private val challengeAttempt: MutableState<Int>,
) : suspend (AuthEvent) -> Unit {
    override suspend fun invoke(event: AuthEvent) {
        when (event) {
            is AuthEvent.LoginSuccess -> onLoginSuccess()
            is AuthEvent.AgreementConfirmationRequired -> {
                showAgreementDialog.value = true
            }

            is AuthEvent.CodeSentSuccess -> {
                // The challenge is closed only when a Turnstile submission was in flight. A code
                // sent without one leaves both flags untouched.
                if (isTurnstileSubmitting.value) {
                    isTurnstileSubmitting.value = false
                    showTurnstileChallenge.value = false
                }
            }

            is AuthEvent.CodeSentFailed -> {
                if (isTurnstileSubmitting.value) {
                    // Uses the server's message when there is one, otherwise a fixed fallback
                    // text.
                    val msg = uiState.value.serverMessage
                        ?: "\u9a8c\u8bc1\u7801\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                    isTurnstileSubmitting.value = false
                    // Clears the message in the view model once it has been read for the toast.
                    authViewModel.clearServerMessage()
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            }

            is AuthEvent.TurnstileRequired -> {
                isTurnstileSubmitting.value = false
                showTurnstileChallenge.value = true
                // Increments the counter on each request, for example from 2 to 3, so every
                // Turnstile request produces a distinct value even if the challenge was already
                // showing.
                challengeAttempt.value = challengeAttempt.value + 1
            }

            else -> Unit
        }
    }
}
