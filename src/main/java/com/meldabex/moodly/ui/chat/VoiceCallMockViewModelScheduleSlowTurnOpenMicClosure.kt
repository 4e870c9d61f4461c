/*
 * Waits after a user turn is submitted and, if the turn is still pending with no assistant audio,
 * reopens the microphone while the reply is awaited. The wait is 750 ms after a barge-in and 1400
 * ms otherwise. Afterwards every listed state condition must hold. Then the capture nonce is
 * bumped and a recovery retry is scheduled for the same turn generation.
 */
package com.meldabex.moodly.ui.chat

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class VoiceCallMockViewModelScheduleSlowTurnOpenMicClosure(
    private val wasBargeIn: Boolean,
    private val viewModel: VoiceCallMockViewModel,
    private val turnGeneration: Int,
    private val sessionId: String?,
    private val clientMessageId: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(if (wasBargeIn) 750L else 1400L)
        val currentState = viewModel._uiState.value
        // A change in turn generation, session, dialogs, mute or assistant playback during the
        // delay cancels the reopen; the current session id is trimmed before it is compared with
        // the captured one.
        if (
            viewModel.isCurrentUserTurnGeneration(turnGeneration) &&
            currentState.session?.sessionId?.trim() == sessionId &&
            !currentState.endRequested &&
            !currentState.showInsufficientTimeDialog &&
            !currentState.showCandyPaymentDialog &&
            !currentState.isMuted &&
            !currentState.isAssistantPlaying &&
            !currentState.isAssistantPlaybackPrearmed &&
            currentState.isUserTurnSubmitting
        ) {
            Log.d(
                "VoiceCallLoop",
                "turn response slow; reopen mic while waiting clientMessageId=$clientMessageId generation=$turnGeneration bargeIn=$wasBargeIn"
            )
            // The reopened generation is recorded so that the view model can tell this turn
            // already had its mic reopened.
            viewModel.slowTurnMicReopenedGeneration = turnGeneration
            // Bumping the capture nonce restarts mic capture while the turn is still pending.
            viewModel._uiState.update {
                it.copy(
                    isUserRecording = false,
                    userCaptureNonce = it.userCaptureNonce + 1,
                )
            }
            viewModel.scheduleSlowTurnRecoveryRetry(turnGeneration)
        }
    }
}
