/*
 * Acts as a watchdog that wakes 3.6 seconds after the maximum playback length and, if its playback
 * generation is still current, tears that assistant playback down. It flags the timeout,
 * invalidates the generation, stops the active stream, clears the assistant flags, bumps the
 * capture nonce, restarts the idle turn timer and closes the body.
 */
package com.meldabex.moodly.ui.chat

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import okhttp3.ResponseBody

internal class VoiceCallMockViewModelPlayStreamingVoiceCallAudioWatchdogJobClosure2x1x1(
    private val maxPlaybackMillis: Long,
    private val viewModel: VoiceCallMockViewModel,
    private val playbackGeneration: Int,
    private val playbackWatchdogTimedOut: AtomicBoolean,
    private val audiblePlaybackStarted: AtomicBoolean,
    private val body: ResponseBody,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With maxPlaybackMillis at 10_000, the wait is 13_600 ms.
        delay(maxPlaybackMillis + 3_600L)
        // Any other generation leaves all state and the body untouched.
        if (viewModel.isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            playbackWatchdogTimedOut.set(true)
            Log.w(
                "VoiceCallPlayback",
                "stream playback watchdog timeout generation=$playbackGeneration maxMs=$maxPlaybackMillis started=${audiblePlaybackStarted.get()}",
            )
            viewModel.invalidateAssistantPlaybackGeneration()
            viewModel.assistantPlaybackInterruptedByBargeIn = false
            viewModel.stopActiveStreamPlayback()
            viewModel._uiState.update { state ->
                state.copy(
                    isAssistantPreparing = false,
                    isAssistantPlaying = false,
                    userCaptureNonce = state.userCaptureNonce + 1,
                )
            }
            viewModel.startIdleTurnTimerIfNeeded()
            // A failure while closing the body is discarded.
            runCatching { body.close() }
        }
    }
}
