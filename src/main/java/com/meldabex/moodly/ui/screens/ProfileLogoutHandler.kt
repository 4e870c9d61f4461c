/*
 * Calls the logout callback only for LogoutSuccess events and ignores every other auth event.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.ui.auth.AuthEvent

internal suspend fun handleProfileAuthEvent(
    event: AuthEvent,
    onLogoutSuccess: () -> Unit
) {
    if (event is AuthEvent.LogoutSuccess) {
        onLogoutSuccess()
    }
}
