package com.meldabex.moodly.ui.chat

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MessageRepository
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VoiceCallMockViewModel(
    private val messageRepository: MessageRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())
    private val triggeredIdleTurnStages = mutableSetOf<VoiceCallIdleTurnStage>()
    @Volatile
    internal var assistantPlaybackInterruptedByBargeIn = false
    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private var continuedBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private var interruptOnlyFollowupJob: Job? = null
    private var shouldHangupAfterIdleGoodbye = false
    private fun stopAssistantPlaybackForAcceptedBargeIn(resetIdleStages: Boolean = true) {
        cancelIdleTurnTimer(resetStages = resetIdleStages)
        shouldHangupAfterIdleGoodbye = false
        assistantPlaybackInterruptedByBargeIn = true
        // The playback generation is invalidated before the stream stops, so chunks still arriving
        // from the old reply are not played again.
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        _uiState.update {
            it.copy(
                isSpeaking = false,
                assistantPlaybackStopNonce = it.assistantPlaybackStopNonce + 1,
                statusText = ""
            )
        }
    }

    /**
     * Ends a barge-in that only interrupted assistant speech without a new user turn. It stops
     * playback, resets the turn flags, pauses capture, and then either restarts the idle timer or
     * schedules a short acknowledgement turn.
     */
    private fun finishInterruptOnlyBargeIn(interruption: VoiceCallInterruptionSnapshot? = pendingBargeInInterruption) {
        val state = _uiState.value
        val sessionId = state.session?.sessionId?.trim().orEmpty()
        val interruptedStage = interruption?.idleStage
        val idleTimeout = interruption?.source == VoiceCallAssistantPlaybackSource.IdleFollowup
        cancelInterruptOnlyFollowup()
        // After an idle follow-up is interrupted, its stage record is kept, so the same idle
        // prompt is not played again.
        stopAssistantPlaybackForAcceptedBargeIn(resetIdleStages = !idleTimeout)
        // The interrupted idle stage counts as triggered, so the idle timer moves on to the next
        // stage and does not replay this one.
        interruptedStage?.let { triggeredIdleTurnStages += it }
        pendingBargeInInterruption = null
        clearAssistantPlaybackContext()
        _uiState.update {
            it.copy(
                isSubmitting = false,
                isWaitingForReply = false,
                isStreamingReply = false,
                isSpeaking = false,
                isProcessing = false,
                isFollowupPending = false,
                statusText = ""
            )
        }
        pauseUserCaptureAfterInterruptOnly()
        // An interrupted idle follow-up gets no acknowledgement turn. Only the idle timer is
        // restarted.
        if (idleTimeout) {
            Log.d(
                "VoiceCallLoop",
                "interrupt-only idle followup suppressed ack stage=${interruptedStage?.apiValue.orEmpty()} session=$sessionId"
            )
            startIdleTurnTimerIfNeeded()
            return
        }
        if (sessionId.isNotBlank()) {
            interruptOnlyFollowupJob = viewModelScope.launch {
                // The short wait lets the stop and state reset settle before the acknowledgement
                // turn is requested. Both checks run again after it, since the session may have
                // ended or changed by then.
                delay(250L)
                if (shouldIgnoreTurnResult(sessionId) || !canPlayInterruptOnlyFollowup()) {
                    startIdleTurnTimerIfNeeded()
                    interruptOnlyFollowupJob = null
                    return@launch
                }
                Log.d("VoiceCallLoop", "interrupt-only followup firing session=$sessionId")
                // The stage record is kept so the acknowledgement turn does not reset idle
                // progress.
                cancelIdleTurnTimer(resetStages = false)
                val completed = requestAndPlayInterruptAckTurn(sessionId)
                // When the ack turn fails on a session that is still current, the flags are
                // cleared and capture is restarted by bumping the nonce, so the call never hangs
                // with no one listening.
                if (!completed && !shouldIgnoreTurnResult(sessionId)) {
                    Log.w("VoiceCallLoop", "interrupt ack fallback failed; resume capture session=$sessionId")
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            isWaitingForReply = false,
                            isStreamingReply = false,
                            isProcessing = false,
                            isFollowupPending = false,
                            userCaptureNonce = it.userCaptureNonce + 1,
                            statusText = ""
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                }
                interruptOnlyFollowupJob = null
            }
        } else {
            startIdleTurnTimerIfNeeded()
        }
    }

    suspend fun verifyBargeInVoiceprint(file: File, durationSeconds: Double, mimeType: String): Boolean {
        val sessionId = _uiState.value.session?.sessionId?.trim().orEmpty()
        // No verification happens with no session, after the call has ended, or while muted, and
        // each of these counts as a blocked barge-in.
        if (sessionId.isBlank() || _uiState.value.endRequested || _uiState.value.isMuted) {
            Log.d("VoiceCallLoop", "voiceprint verify skipped sessionBlank=${sessionId.isBlank()} ended=${_uiState.value.endRequested} muted=${_uiState.value.isMuted}")
            return false
        }
        val audioBase64 = encodeRecordingBase64(file)
        if (audioBase64.isNullOrBlank()) {
            Log.d("VoiceCallLoop", "voiceprint verify skipped because audio encode empty")
            return false
        }
        return when (
            val result = messageRepository.verifyVoiceCallBargeInVoiceprint(
                sessionId = sessionId,
                audioBase64 = audioBase64,
                mimeType = mimeType,
                durationSeconds = durationSeconds
            )
        ) {
            is Resource.Success -> {
                Log.d(
                    "VoiceCallLoop",
                    "voiceprint verify allowed=${result.data.allowed} " +
                        "matched=${result.data.matched} confidence=${result.data.confidence} " +
                        "threshold=${result.data.threshold} mode=${result.data.mode} reason=${result.data.reason}"
                )
                // An unknown match result (null) does not block an allowed barge-in.
                trackVoiceCallBargeIn(
                    eventName = if (result.data.allowed && result.data.matched != false) {
                        "voiceprint_allowed"
                    } else {
                        "voiceprint_blocked"
                    },
                    interrupted = result.data.allowed && result.data.matched != false,
                    extra = mapOf(
                        "matched" to result.data.matched,
                        "mode" to result.data.mode,
                        "reason" to result.data.reason,
                        "duration_ms" to (durationSeconds * 1000).toInt()
                    )
                )
                // Returned as the barge-in verdict, and it must match the event tracked above. A
                // missing match result does not block, but an explicit mismatch does, even when
                // allowed is true.
                result.data.allowed && result.data.matched != false
            }
            is Resource.Error -> {
                // A failed request blocks the barge-in, so assistant playback goes on when
                // verification can't be reached.
                Log.w("VoiceCallLoop", "voiceprint verify failed; barge-in candidate blocked", result.throwable)
                trackVoiceCallBargeIn(
                    eventName = "voiceprint_failed",
                    interrupted = false,
                    extra = mapOf("duration_ms" to (durationSeconds * 1000).toInt())
                )
                false
            }
            is Resource.Loading -> false
        }
    }

    /**
     * Ends this turn without a recording and starts a new capture by bumping the nonce. Any
     * carried-over interruption is dropped, so it cannot apply to a later turn.
     */
    fun onUserRecordingSkipped() {
        continuedBargeInInterruption = null
        _uiState.update { state ->
            Log.d("VoiceCallLoop", "record skipped nextCapture=${state.userCaptureNonce + 1}")
            state.copy(
                isSpeaking = false,
                isProcessing = false,
                userCaptureNonce = state.userCaptureNonce + 1,
                statusText = ""
            )
        }
        startIdleTurnTimerIfNeeded()
    }

}
