/*
 * Handles auth events for the personal info screen. A successful logout runs the supplied
 * callback, and a failed account deletion clears the deleting flag and shows the event's message.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.ui.auth.AuthEvent

internal class ProfileScreensPersonalInfoScreenClosure3x1x1(
    private val onLogoutSuccess: () -> Unit,
    private val context: Context,
    private val isDeletingAccount: MutableState<Boolean>
) : suspend (AuthEvent) -> Unit {
    override suspend fun invoke(event: AuthEvent) {
        when (event) {
            is AuthEvent.LogoutSuccess -> onLogoutSuccess()
            is AuthEvent.AccountDeletionFailed -> {
                // The flag is cleared before the toast shows; any other event type is ignored.
                isDeletingAccount.value = false
                Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
            else -> Unit
        }
    }
}
