/*
 * Fires a scheduled idle turn after remainingDelayMs, but only if the same session is still active
 * and canScheduleIdleTurn accepts the state at that moment.
 */
package com.meldabex.moodly.ui.chat

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class VoiceCallMockViewModelStartIdleTurnTimerIfNeededClosure(
    private val remainingDelayMs: Long,
    private val viewModel: VoiceCallMockViewModel,
    private val sessionId: String,
    private val nextStage: VoiceCallIdleTurnStage
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(remainingDelayMs)
        val currentState = viewModel._uiState.value
        if (
            currentState.session?.sessionId?.trim() != sessionId ||
            !viewModel.canScheduleIdleTurn(currentState)
        ) {
            // idleTurnJob is cleared on both the abort and the fire path, leaving no reference to
            // this finished job.
            viewModel.idleTurnJob = null
            return
        }
        viewModel.idleTurnJob = null
        Log.d(
            "VoiceCallLoop",
            "idle turn firing stage=${nextStage.apiValue} targetMs=${nextStage.delayMillis} leadMs=900 session=$sessionId"
        )
        // nextStage was fixed when the timer was scheduled and is not recomputed after the delay.
        viewModel.requestAndPlayIdleTurn(sessionId, nextStage)
    }
}
