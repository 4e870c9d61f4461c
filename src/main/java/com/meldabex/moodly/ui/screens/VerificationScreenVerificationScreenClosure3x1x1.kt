/*
 * Reacts to authentication events for the verification screen through Compose state it shares with
 * that screen. The isTurnstileSubmitting flag gates both code-sent outcomes, so they only change
 * the UI while a challenge-driven send is pending. On success it hides the challenge, requests
 * focus and shows the keyboard. On failure it shows a toast, and TurnstileRequired reopens the
 * challenge.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.meldabex.moodly.ui.auth.AuthEvent
import com.meldabex.moodly.ui.auth.AuthUiState
import com.meldabex.moodly.ui.auth.AuthViewModel

/**
 * 处理验证页收到的认证事件。
 */
internal class VerificationScreenVerificationScreenClosure3x1x1(
    private val onLoginSuccess: () -> Unit,
    private val focusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
    private val authViewModel: AuthViewModel,
    private val context: Context,
    private val isTurnstileSubmitting: MutableState<Boolean>,
    private val showTurnstileChallenge: MutableState<Boolean>,
    private val uiState: State<AuthUiState>,
    private val challengeAttempt: MutableState<Int>,
) : suspend (AuthEvent) -> Unit {
    override suspend fun invoke(event: AuthEvent) {
        when (event) {
            is AuthEvent.LoginSuccess -> onLoginSuccess()
            is AuthEvent.CodeSentSuccess -> {
                if (isTurnstileSubmitting.value) {
                    isTurnstileSubmitting.value = false
                    showTurnstileChallenge.value = false
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }
            }

            is AuthEvent.CodeSentFailed -> {
                if (isTurnstileSubmitting.value) {
                    // The server message is read before clearServerMessage runs, because clearing
                    // it first would leave only the fallback text.
                    val message = uiState.value.serverMessage ?: "验证码发送失败，请稍后重试"
                    isTurnstileSubmitting.value = false
                    authViewModel.clearServerMessage()
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }

            is AuthEvent.TurnstileRequired -> {
                isTurnstileSubmitting.value = false
                showTurnstileChallenge.value = true
                // Incrementing changes the counter even when showTurnstileChallenge is already
                // true, so observers of it see each new requirement.
                challengeAttempt.value += 1
            }

            else -> Unit
        }
    }
}
