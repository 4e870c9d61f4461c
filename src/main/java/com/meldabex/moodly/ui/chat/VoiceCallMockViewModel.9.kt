package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceCallMockViewModel : ViewModel() {

    /**
     * Each assistant playback gets a generation. Callbacks tagged with an older generation are
     * ignored, so a stopped or replaced stream cannot change state.
     */
    @Volatile
    private var assistantPlaybackGeneration: Int = 0

    @Volatile
    private var assistantPlaybackInterruptedByBargeIn: Boolean = false

    /**
     * Holds an interruption carried into the next user turn; reopened speech that supersedes a
     * slow turn resets it to null.
     */
    private var continuedBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    private var currentAssistantIdleStage: VoiceCallIdleTurnStage? = null

    private var currentAssistantMessageId: String? = null

    private var currentAssistantPlaybackStartedAtMs: Long = 0L

    private var hasAudibleAssistantPlayback: Boolean = false

    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    private var pendingSlowTurnRequest: PendingVoiceCallTurnRequest? = null

    private var prearmedIdleTurnStage: VoiceCallIdleTurnStage? = null

    private var shouldHangupAfterIdleGoodbye: Boolean = false

    @Volatile
    private var slowTurnMicReopenedGeneration: Int? = null

    internal val _uiState: MutableStateFlow<VoiceCallMockUiState> = MutableStateFlow(VoiceCallMockUiState())

    private var currentAssistantPlaybackSource: VoiceCallAssistantPlaybackSource =
        VoiceCallAssistantPlaybackSource.UserTurn

    private suspend fun sendOpeningTurn(sessionId: String) {
        _uiState.update {
            it.copy(
                isAssistantPreparing = true,
                isAssistantPlaying = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
                partialTranscript = ""
            )
        }
        // The opening request id is built from wall-clock milliseconds, for example
        // "android_voice_call_opening_1700000000000".
        val requestId = "android_voice_call_opening_" + System.currentTimeMillis()
        val streamed = canUseDirectAudioStream(sessionId) && requestAndPlayVoiceCallTurnStream(
            sessionId,
            "你好，听得到吗？",
            clientRequestId = requestId
        )
        // When the result is to be ignored, returning here skips the legacy fallback as well as
        // any state reset.
        if (streamed || shouldIgnoreTurnResult(sessionId)) {
            return
        }
        // Streaming was unavailable or failed: retry through the legacy turn endpoint.
        val legacyHandled = requestLegacyVoiceCallTurn(
            sessionId,
            "你好，听得到吗？",
            clientRequestId = "$requestId-legacy"
        )
        // If both paths fail, preparation is cleared and the capture nonce is bumped, so the user
        // can still speak first.
        if (!legacyHandled) {
            _uiState.update {
                it.copy(
                    isAssistantPreparing = false,
                    isAssistantPlaying = false,
                    isAssistantPlaybackPrearmed = false,
                    isUserSpeechDetected = false,
                    isUserTurnSubmitting = false,
                    errorMessage = null,
                    userCaptureNonce = it.userCaptureNonce + 1,
                    partialTranscript = ""
                )
            }
        }
    }

    private fun onAssistantPlaybackPrearmed(playbackGeneration: Int) {
        if (!isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback prearm ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        cancelIdleTurnTimer(false)
        _uiState.update { state ->
            if (state.endRequested) {
                state
            } else {
                Log.d("VoiceCallLoop", "assistant playback prearmed generation=$playbackGeneration")
                state.copy(
                    isAssistantPreparing = true,
                    isAssistantPlaying = false,
                    isAssistantPlaybackPrearmed = true,
                    isUserRecording = false,
                    isUserSpeechDetected = false,
                    partialTranscript = ""
                )
            }
        }
        // The watchdog is scheduled even when the state update was a no-op because the call is
        // ending.
        scheduleAssistantPlaybackPrearmWatchdog(playbackGeneration)
    }

    fun onAssistantPlaybackStarted(playbackGeneration: Int? = null) {
        // A null generation skips the stale check, so untagged callbacks always apply to the
        // current playback.
        if (playbackGeneration != null && !isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback started ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        cancelAssistantPlaybackPrearmWatchdog()
        prearmedIdleTurnStage = null
        cancelIdleTurnTimer(false)
        clearPendingSlowTurnRequest()
        // Elapsed realtime is monotonic, so the start time is not affected by wall-clock changes.
        currentAssistantPlaybackStartedAtMs = SystemClock.elapsedRealtime()
        hasAudibleAssistantPlayback = true
        _uiState.update {
            it.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = true,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                partialTranscript = ""
            )
        }
        trackVoiceCall(
            "voice_call_playback_start",
            mapOf(
                "playback_generation" to playbackGeneration,
                "playback_source" to currentAssistantPlaybackSource.name.lowercase(Locale.ROOT),
                "idle_stage" to currentAssistantIdleStage?.apiValue,
                "has_assistant_message_id" to !currentAssistantMessageId.isNullOrBlank()
            )
        )
        startIdleTurnTimerIfNeeded()
    }

    fun onAssistantPlaybackFinished(playbackGeneration: Int? = null) {
        if (playbackGeneration != null && !isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback finished ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        // The hangup flag is read and reset before the context is cleared, so a goodbye ends the
        // call at most once even if finished is reported again.
        val shouldEndCall = shouldHangupAfterIdleGoodbye
        val playbackSource = currentAssistantPlaybackSource.name.lowercase(Locale.ROOT)
        val idleStage = currentAssistantIdleStage?.apiValue
        shouldHangupAfterIdleGoodbye = false
        cancelAssistantPlaybackPrearmWatchdog()
        prearmedIdleTurnStage = null
        clearAssistantPlaybackContext()
        _uiState.update { state ->
            // A capture the user already started survives the end of playback.
            val preserveUserCapture = !shouldEndCall && (state.isUserRecording || state.isUserSpeechDetected)
            val nextCapture = if (!shouldEndCall && !preserveUserCapture) {
                state.userCaptureNonce + 1
            } else {
                state.userCaptureNonce
            }
            Log.d(
                "VoiceCallLoop",
                "assistant playback finished nextCapture=$nextCapture preserveUserCapture=$preserveUserCapture shouldEnd=$shouldEndCall"
            )
            state.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = false,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = if (preserveUserCapture) state.isUserRecording else false,
                isUserSpeechDetected = if (preserveUserCapture) state.isUserSpeechDetected else false,
                userCaptureNonce = nextCapture,
                partialTranscript = "",
                idleGoodbyeHangupEventId = if (shouldEndCall) {
                    "idle_goodbye_" + System.currentTimeMillis()
                } else {
                    state.idleGoodbyeHangupEventId
                }
            )
        }
        trackVoiceCall(
            "voice_call_playback_result",
            mapOf(
                "playback_generation" to playbackGeneration,
                "result" to "finished",
                "playback_source" to playbackSource,
                "idle_stage" to idleStage,
                "should_end_call" to shouldEndCall,
                "interrupted_by_barge_in" to false
            )
        )
        // After a goodbye the call is ending, so no idle timer is armed.
        if (!shouldEndCall) {
            startIdleTurnTimerIfNeeded()
        }
    }

    fun onAssistantPlaybackFailed(playbackGeneration: Int? = null) {
        if (playbackGeneration != null && !isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "assistant playback failed ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration"
            )
            return
        }
        cancelAssistantPlaybackPrearmWatchdog()
        prearmedIdleTurnStage = null
        clearAssistantPlaybackContext()
        // A failed playback also abandons any pending slow turn, so it cannot resume afterwards.
        clearPendingSlowTurnRequest()
        _uiState.update { state ->
            Log.d("VoiceCallLoop", "assistant playback failed nextCapture=${state.userCaptureNonce + 1}")
            state.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = false,
                isAssistantPlaybackPrearmed = false,
                isUserSpeechDetected = false,
                userCaptureNonce = state.userCaptureNonce + 1,
                partialTranscript = ""
            )
        }
        trackVoiceCall(
            "voice_call_playback_result",
            mapOf(
                "playback_generation" to playbackGeneration,
                "result" to "fail",
                "fail_reason" to "playback_failed"
            )
        )
        startIdleTurnTimerIfNeeded()
    }

    fun onUserRecordingStarted(allowDuringAssistantPlayback: Boolean = false) {
        _uiState.update { state ->
            if (!state.endRequested &&
                !state.isMuted &&
                (!state.isAssistantPreparing || allowDuringAssistantPlayback && state.isAssistantPlaybackPrearmed) &&
                (!state.isAssistantPlaying || allowDuringAssistantPlayback) &&
                !state.isUserTurnSubmitting
            ) {
                Log.d("VoiceCallLoop", "record start nonce=${state.userCaptureNonce}")
                state.copy(
                    isUserRecording = true,
                    isUserSpeechDetected = false,
                    partialTranscript = ""
                )
            } else {
                Log.d(
                    "VoiceCallLoop",
                    "record start ignored ended=${state.endRequested} muted=${state.isMuted}" +
                        " preparing=${state.isAssistantPreparing} prearmed=${state.isAssistantPlaybackPrearmed}" +
                        " playing=${state.isAssistantPlaying} submitting=${state.isUserTurnSubmitting}" +
                        " allowBargeIn=$allowDuringAssistantPlayback"
                )
                state
            }
        }
    }

    fun onUserSpeechCandidateStarted() {
        cancelInterruptOnlyFollowup()
    }

    fun onUserSpeechCandidateReset(reason: String) {
        _uiState.update { state ->
            if (state.isUserSpeechDetected) {
                Log.d("VoiceCallLoop", "speech candidate reset reason=$reason")
                state.copy(
                    isUserSpeechDetected = false,
                    partialTranscript = ""
                )
            } else {
                Log.d("VoiceCallLoop", "speech candidate reset before stable voice reason=$reason")
                state
            }
        }
        startIdleTurnTimerIfNeeded()
    }

    fun onUserSpeechDetected() {
        cancelInterruptOnlyFollowup()
        cancelIdleTurnTimer(false)
        _uiState.update { state ->
            val reopenedGeneration = slowTurnMicReopenedGeneration
            // New speech after the mic was reopened during a slow turn supersedes that pending turn.
            if (reopenedGeneration != null && isCurrentUserTurnGeneration(reopenedGeneration)) {
                if (pendingSlowTurnRequest?.userTurnGeneration == reopenedGeneration) {
                    val nextGeneration = invalidateUserTurnGeneration()
                    Log.d(
                        "VoiceCallLoop",
                        "slow turn reopened speech invalidates pending generation=$reopenedGeneration next=$nextGeneration"
                    )
                    slowTurnMicReopenedGeneration = null
                    clearPendingSlowTurnRequest(reopenedGeneration)
                    continuedBargeInInterruption = null
                }
            }
            // Speech is not marked while a dialog is shown, while muted, while submitting, or
            // after the end is requested; the slow-turn invalidation above still runs in those
            // cases.
            if (!state.endRequested &&
                !state.isMuted &&
                !state.isUserTurnSubmitting &&
                !state.showInsufficientTimeDialog &&
                !state.showCandyPaymentDialog
            ) {
                state.copy(
                    isUserSpeechDetected = true,
                    partialTranscript = ""
                )
            } else {
                state
            }
        }
    }

    fun onUserBargeInCandidateDetected() {
        cancelInterruptOnlyFollowup()
        cancelIdleTurnTimer(false)
        // The interruption snapshot is taken before anything is cleared, so it describes what was
        // playing when the user started speaking.
        pendingBargeInInterruption = currentInterruptionSnapshot()
        _uiState.update {
            it.copy(
                isUserRecording = true,
                isUserSpeechDetected = true,
                partialTranscript = ""
            )
        }
    }

    fun onUserBargeInDetected() {
        // The candidate step runs first so the snapshot taken before the playback context is
        // cleared still records the source and idle stage of the interrupted playback.
        onUserBargeInCandidateDetected()
        // Whether the idle timer is reset depends on what was playing: a barge-in over an idle
        // follow-up passes false, any other source passes true.
        cancelIdleTurnTimer(pendingBargeInInterruption?.source != VoiceCallAssistantPlaybackSource.IdleFollowup)
        clearAssistantPlaybackContext()
        assistantPlaybackInterruptedByBargeIn = true
        // Bumping the generation makes any later prearm, started, finished or failed callback from
        // the stopped stream be dropped as stale.
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        _uiState.update {
            it.copy(
                isAssistantPreparing = false,
                isAssistantPlaying = false,
                isAssistantPlaybackPrearmed = false,
                assistantPlaybackStopNonce = it.assistantPlaybackStopNonce + 1,
                partialTranscript = ""
            )
        }
        trackVoiceCallBargeIn("local_confirmed", true, pendingBargeInInterruption)
    }
}
