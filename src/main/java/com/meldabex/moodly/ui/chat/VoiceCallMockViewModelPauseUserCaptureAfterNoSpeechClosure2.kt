/*
 * After waiting pauseMillis, resumes user capture by clearing isUserCapturePaused in UI state,
 * then lets the view model start its idle turn timer.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class VoiceCallMockViewModelPauseUserCaptureAfterNoSpeechClosure2(
    private val pauseMillis: Long,
    private val viewModel: VoiceCallMockViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(pauseMillis)
        // Only bump the capture nonce when the call is still running and capture was paused.
        viewModel._uiState.update { state ->
            if (state.endRequested || !state.isUserCapturePaused) {
                state.copy(
                    isUserCapturePaused = false,
                )
            } else {
                state.copy(
                    isUserCapturePaused = false,
                    userCaptureNonce = state.userCaptureNonce + 1,
                )
            }
        }
        viewModel.startIdleTurnTimerIfNeeded()
    }
}
