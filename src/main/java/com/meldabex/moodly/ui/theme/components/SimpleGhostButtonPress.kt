/*
 * Press callback that sets a shared pressed flag while one press lasts, letting the ghost button
 * draw its pressed state; the touch position is unused.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Press handler for SimpleGhostButton: marks the button pressed until the press is released.
 */
internal class ButtonsSimpleGhostButtonClosure1x1x1(
    private val isEnabled: Boolean,
    private val isLoading: Boolean,
    private val isPressed: MutableState<Boolean>
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, position: Offset) {
        if (isEnabled && !isLoading) {
            isPressed.value = true
            // Suspends until release or cancellation; the flag is then cleared.
            scope.tryAwaitRelease()
            isPressed.value = false
        }
    }
}
