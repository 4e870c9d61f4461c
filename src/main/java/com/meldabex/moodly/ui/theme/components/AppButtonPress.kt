/*
 * Press callback that raises a shared pressed flag for the length of one press, so the button can
 * draw its pressed look; the touch position is ignored.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Press handler for AppButton: marks the button pressed until the press is released.
 */
internal class ButtonsAppButtonClosure1x1x1(
    private val isEnabled: Boolean,
    private val isLoading: Boolean,
    private val isPressed: MutableState<Boolean>
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, position: Offset) {
        // Disabled or loading buttons never show as pressed.
        if (isEnabled && !isLoading) {
            isPressed.value = true
            scope.tryAwaitRelease()
            isPressed.value = false
        }
    }
}
