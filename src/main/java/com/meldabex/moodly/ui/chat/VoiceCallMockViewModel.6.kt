package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.isVoiceCallIdleNotReady
import com.meldabex.moodly.data.repository.isVoiceCallTtsUnavailable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

class VoiceCallMockViewModel(
    private val messageRepository: MessageRepository
) : ViewModel() {

    companion object {
        private const val TAG = "VoiceCallLoop"
        private const val VOICE_CALL_IDLE_REQUEST_TIMEOUT_MS = 8_000L
    }

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())

    private val triggeredIdleTurnStages = mutableSetOf<VoiceCallIdleTurnStage>()
    private var idleSilenceStartedAtMs: Long = 0L
    private var shouldHangupAfterIdleGoodbye: Boolean = false
    private var prearmedIdleTurnStage: VoiceCallIdleTurnStage? = null
    @Volatile private var assistantPlaybackGeneration: Int = 0
    @Volatile private var assistantPlaybackInterruptedByBargeIn: Boolean = false

    // Requests the assistant's follow-up for an idle stage and plays it; on failure the stage stays retryable.
    private suspend fun requestAndPlayIdleTurn(
        sessionId: String,
        stage: VoiceCallIdleTurnStage
    ) {
        // A stage already claimed, or a session the result would be ignored for, only re-arms the
        // idle timer, so each stage is requested at most once per claim.
        if (stage in triggeredIdleTurnStages || shouldIgnoreTurnResult(sessionId)) {
            startIdleTurnTimerIfNeeded()
            return
        }
        // The stage is claimed before the request starts, so a timer tick during the request
        // cannot send the same stage twice; every failure path below removes it again.
        triggeredIdleTurnStages += stage
        _uiState.update {
            it.copy(
                isSpeaking = false,
                isLoading = false,
                isUserSpeaking = false,
                isProcessing = false,
                isAwaitingReply = false,
                userCaptureNonce = it.userCaptureNonce + 1,
                liveTranscript = ""
            )
        }

        val requestStartedAtMs = SystemClock.elapsedRealtime()
        // withTimeoutOrNull yields null only when the 8-second limit expires; a Resource.Error
        // returned in time takes the when branch instead.
        val result = withTimeoutOrNull(VOICE_CALL_IDLE_REQUEST_TIMEOUT_MS) {
            messageRepository.streamVoiceCallIdleTurnAudio(
                sessionId = sessionId,
                beat = stage.apiValue
            )
        }

        if (result == null) {
            // The session may have ended during the wait; in that case the timeout is dropped
            // without touching state.
            if (shouldIgnoreTurnResult(sessionId)) return
            val timeoutMs = VOICE_CALL_IDLE_REQUEST_TIMEOUT_MS
            Log.w(
                TAG,
                "idle turn request timeout stage=${stage.apiValue} timeoutMs=$timeoutMs session=$sessionId"
            )
            shouldHangupAfterIdleGoodbye = false
            triggeredIdleTurnStages -= stage
            // Restarting the silence clock means the next stage is measured from now, not from the
            // original silence start, so a timeout does not cause an immediate retry.
            idleSilenceStartedAtMs = SystemClock.elapsedRealtime()
            markIdleTurnRecoveryDelay(stage, reason = "request_timeout")
            _uiState.update {
                it.copy(
                    isSpeaking = false,
                    isLoading = false,
                    isListening = false,
                    isProcessing = false,
                    userCaptureNonce = it.userCaptureNonce + 1,
                    liveTranscript = ""
                )
            }
            startIdleTurnTimerIfNeeded()
            return
        }
        when (result) {
            is Resource.Success -> {
                val responseHeadersMs = SystemClock.elapsedRealtime()
                // The session may have changed or ended while headers arrived; the unread body is
                // closed and the stage released so a later silence can retry it.
                if (shouldAbortIdleTurnPlayback(sessionId)) {
                    triggeredIdleTurnStages -= stage
                    idleSilenceStartedAtMs = SystemClock.elapsedRealtime()
                    Log.d(
                        TAG,
                        "idle turn aborted before playback; keep stage retryable stage=${stage.apiValue} session=$sessionId"
                    )
                    // The stream body is closed here because nothing else reads it once playback
                    // is skipped.
                    closeIgnoredStreamBody(result.data)
                    startIdleTurnTimerIfNeeded()
                    return
                }
                val spokenText = result.data.text.trim()
                // Taking a new generation before playback lets the staleness check below recognise
                // that a later turn replaced this one.
                val playbackGeneration = beginAssistantPlaybackGeneration()
                rememberAssistantPlayback(
                    assistantMessageId = result.data.assistantMessageId,
                    assistantText = spokenText,
                    source = VoiceCallAssistantPlaybackSource.IdleFollowup,
                    idleStage = stage
                )
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isSpeaking = true,
                        lastAssistantText = spokenText,
                        errorMessage = null,
                        liveTranscript = ""
                    )
                }
                // Only a fully played Goodbye60s stage should end the call; every failure or
                // interruption path below clears this flag again.
                shouldHangupAfterIdleGoodbye = stage == VoiceCallIdleTurnStage.Goodbye60s
                // Recorded before playback starts so the prearm callback can tell this is an idle
                // follow-up for this stage.
                prearmedIdleTurnStage = stage
                onAssistantPlaybackPrearmed(playbackGeneration)
                val played = playStreamingVoiceCallAudio(
                    response = result.data,
                    headersReadyAtMs = responseHeadersMs,
                    playbackGeneration = playbackGeneration
                )
                // A newer playback generation (for example a user turn) has superseded this one,
                // so no state here is touched; the newer turn owns the UI.
                if (!isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
                    Log.d(
                        TAG,
                        "idle turn playback result ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration session=$sessionId"
                    )
                    return
                }
                Log.d(
                    TAG,
                    "idle turn playback completed stage=${stage.apiValue} totalMs=${SystemClock.elapsedRealtime() - requestStartedAtMs} played=$played session=$sessionId"
                )
                // Only audible playback resets the recovery backoff; a silent result goes through
                // the failure path with a delay, just like a request error.
                if (played) {
                    resetIdleTurnRecoveryDelay()
                    assistantPlaybackInterruptedByBargeIn = false
                    onAssistantPlaybackFinished(playbackGeneration)
                } else {
                    // Barge-in counts as a real interruption rather than a failure: the stage
                    // stays triggered and no recovery delay is marked, so the same follow-up is
                    // not replayed over the user.
                    if (assistantPlaybackInterruptedByBargeIn) {
                        shouldHangupAfterIdleGoodbye = false
                        assistantPlaybackInterruptedByBargeIn = false
                        _uiState.update {
                            it.copy(
                                isSpeaking = false,
                                isLoading = false,
                                isListening = false,
                                liveTranscript = ""
                            )
                        }
                        return
                    }
                    shouldHangupAfterIdleGoodbye = false
                    triggeredIdleTurnStages -= stage
                    markIdleTurnRecoveryDelay(stage, reason = "no_audible_playback")
                    Log.w(
                        TAG,
                        "idle turn produced no audible playback; keep stage retryable stage=${stage.apiValue} session=$sessionId"
                    )
                    suppressIdleUntilNextAudibleAssistant("idle_no_audible_playback")
                    onAssistantPlaybackFailed()
                }
            }
            is Resource.Error -> {
                if (shouldIgnoreTurnResult(sessionId)) return
                // When the anchor is not ready, idle turns are suppressed until an assistant turn
                // is actually heard, instead of retrying on the timer; no recovery delay is marked
                // and the timer is not restarted.
                if (isVoiceCallIdleNotReady(result.throwable)) {
                    Log.d(
                        TAG,
                        "idle turn ignored because anchor is not ready stage=${stage.apiValue} session=$sessionId"
                    )
                    shouldHangupAfterIdleGoodbye = false
                    triggeredIdleTurnStages -= stage
                    suppressIdleUntilNextAudibleAssistant("idle_anchor_not_ready")
                    _uiState.update {
                        it.copy(
                            isSpeaking = false,
                            isLoading = false,
                            isListening = false,
                            isProcessing = false,
                            userCaptureNonce = it.userCaptureNonce + 1,
                            liveTranscript = ""
                        )
                    }
                    return
                }
                if (isVoiceCallTtsUnavailable(result.throwable)) {
                    Log.w(
                        TAG,
                        "idle turn TTS unavailable; keep stage retryable stage=${stage.apiValue} session=$sessionId",
                        result.throwable
                    )
                    // TTS being unavailable falls back to the older idle request; success or a
                    // stale session ends here with the backoff cleared.
                    val legacyFallbackPlayed = requestLegacyVoiceCallIdleTurn(sessionId, stage)
                    if (legacyFallbackPlayed || shouldIgnoreTurnResult(sessionId)) {
                        resetIdleTurnRecoveryDelay()
                        return
                    }
                    // The fallback also failed, so idle turns stay suppressed until audible
                    // assistant speech, the same as the not-ready case.
                    shouldHangupAfterIdleGoodbye = false
                    triggeredIdleTurnStages -= stage
                    suppressIdleUntilNextAudibleAssistant("idle_tts_unavailable")
                    _uiState.update {
                        it.copy(
                            isSpeaking = false,
                            isLoading = false,
                            isListening = false,
                            isProcessing = false,
                            userCaptureNonce = it.userCaptureNonce + 1,
                            liveTranscript = ""
                        )
                    }
                    return
                }
                Log.w(
                    TAG,
                    "idle turn failed stage=${stage.apiValue} message=${result.message}",
                    result.throwable
                )
                shouldHangupAfterIdleGoodbye = false
                triggeredIdleTurnStages -= stage
                idleSilenceStartedAtMs = SystemClock.elapsedRealtime()
                markIdleTurnRecoveryDelay(stage, reason = "request_error")
                _uiState.update {
                    it.copy(
                        isSpeaking = false,
                        isLoading = false,
                        isListening = false,
                        isProcessing = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                        liveTranscript = ""
                    )
                }
                startIdleTurnTimerIfNeeded()
            }
            // The repository call returns a finished result, so Loading needs no handling.
            Resource.Loading -> Unit
        }
    }

}
