package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.data.model.VoiceCallAudioStreamResponse
import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VoiceCallMockViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(VoiceCallMockUiState())
    private val triggeredIdleTurnStages: MutableSet<VoiceCallIdleTurnStage> = mutableSetOf()
    private var idleTurnJob: Job? = null
    private var currentAssistantMessageId: String? = null
    private var currentAssistantText: String = ""
    private var currentAssistantPlaybackStartedAtMs: Long = 0L
    private var currentAssistantPlaybackSource: VoiceCallAssistantPlaybackSource =
        VoiceCallAssistantPlaybackSource.Regular
    private var currentAssistantIdleStage: VoiceCallIdleTurnStage? = null
    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null
    private var pendingSlowTurnRequest: PendingVoiceCallTurnRequest? = null
    @Volatile
    private var assistantPlaybackInterruptedByBargeIn: Boolean = false
    private var hasAudibleAssistantPlayback: Boolean = false
    private var idleSilenceStartedAtMs: Long = 0L
    private var idleTurnRetryNotBeforeMs: Long = 0L

    private fun applyFalseBargeInNoisePenalty(
        reason: String,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null
    ) {
        // Elapsed realtime is used so the 2000 ms penalty is unaffected by wall-clock changes.
        val pauseUntil = SystemClock.elapsedRealtime() + 2000L
        Log.d(
            "VoiceCallLoop",
            "false barge-in noise penalty reason=$reason localSpeechMs=${localSpeechMs ?: -1} " +
                    "frames=${localSpeechFrames ?: -1} vadFrames=${localVadSpeechFrames ?: -1} " +
                    "durationMs=2000"
        )
        _uiState.update { current ->
            current.copy(
                noiseBargeInPenaltyUntilElapsedMs = maxOf(
                    current.noiseBargeInPenaltyUntilElapsedMs,
                    pauseUntil
                )
            )
        }
    }

    private fun finishNoSpeechBargeInAsNoise(
        reason: String,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null
    ) {
        applyFalseBargeInNoisePenalty(
            reason = reason,
            localSpeechMs = localSpeechMs,
            localSpeechFrames = localSpeechFrames,
            localVadSpeechFrames = localVadSpeechFrames
        )
        cancelInterruptOnlyFollowup()
        pendingBargeInInterruption = null
        assistantPlaybackInterruptedByBargeIn = false
        // The interrupted reply's context is dropped, so no interruption snapshot is built from it
        // afterwards.
        clearAssistantPlaybackContext()
        // Set to true so the idle timer may still run after a noise barge-in even though the
        // interrupted reply is discarded.
        hasAudibleAssistantPlayback = true
        idleSilenceStartedAtMs = 0L
        _uiState.update { current ->
            current.copy(
                isAssistantPlaying = false,
                isAssistantPreparing = false,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
                statusMessage = null,
                liveUserTranscript = ""
            )
        }
        // Capture stays paused for the same 2000 ms as the noise penalty.
        pauseUserCaptureAfterNoSpeech(2000L)
        startIdleTurnTimerIfNeeded()
    }

    /**
     * Unlike the barge-in path, this leaves the playback context and idle timer untouched.
     */
    private fun finishNoSpeechListenAsNoise(reason: String) {
        applyFalseBargeInNoisePenalty(reason)
        Log.d(
            "VoiceCallLoop",
            "listen no-speech treated as noise reason=$reason durationMs=2000"
        )
        cancelInterruptOnlyFollowup()
        _uiState.update { current ->
            current.copy(
                isAssistantPlaying = false,
                isAssistantPreparing = false,
                isAssistantPlaybackPrearmed = false,
                isUserRecording = false,
                isUserSpeechDetected = false,
                isUserTurnSubmitting = false,
                statusMessage = null,
                liveUserTranscript = ""
            )
        }
        pauseUserCaptureAfterNoSpeech(2000L)
    }

    fun onFalseBargeInNoiseCandidate(
        reason: String,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null
    ) {
        applyFalseBargeInNoisePenalty(
            reason = reason,
            localSpeechFrames = localSpeechFrames,
            localVadSpeechFrames = localVadSpeechFrames
        )
    }

    private fun canScheduleIdleTurn(
        state: VoiceCallMockUiState = _uiState.value
    ): Boolean {
        // All of these must hold together; any user or assistant activity, open dialog or pending
        // slow turn blocks idle scheduling.
        return state.session != null &&
                state.hasStartedCall &&
                hasAudibleAssistantPlayback &&
                !state.endRequested &&
                !state.showInsufficientTimeDialog &&
                !state.showCandyPaymentDialog &&
                pendingSlowTurnRequest == null &&
                !state.isAssistantPreparing &&
                !state.isAssistantPlaying &&
                !state.isUserTurnSubmitting &&
                !state.isUserSpeechDetected
    }

    private fun canPlayInterruptOnlyFollowup(
        state: VoiceCallMockUiState = _uiState.value
    ): Boolean {
        // Unlike idle scheduling, this also requires not muted, no prearmed playback and no
        // recording in progress.
        return state.session != null &&
                state.hasStartedCall &&
                !state.endRequested &&
                !state.isMuted &&
                !state.showInsufficientTimeDialog &&
                !state.showCandyPaymentDialog &&
                !state.isAssistantPreparing &&
                !state.isAssistantPlaying &&
                !state.isAssistantPlaybackPrearmed &&
                !state.isUserRecording &&
                !state.isUserTurnSubmitting &&
                !state.isUserSpeechDetected
    }

    private fun startIdleTurnTimerIfNeeded() {
        val currentState = _uiState.value
        // When an idle turn is no longer allowed, any pending timer is cancelled rather than left
        // to fire.
        if (!canScheduleIdleTurn(currentState)) {
            idleTurnJob?.cancel()
            idleTurnJob = null
            return
        }
        if (idleTurnJob?.isActive == true) return
        val sessionId = currentState.session?.sessionId?.trim().orEmpty()
        if (sessionId.isBlank()) return

        // Stages are taken in declaration order and each fires at most once per call; once every
        // stage has fired, no idle turn is scheduled.
        val nextStage = VoiceCallIdleTurnStage.entries.firstOrNull { stage ->
            stage !in triggeredIdleTurnStages
        } ?: return
        val now = SystemClock.elapsedRealtime()
        // Silence is measured from the first scheduling attempt after it was reset, so
        // rescheduling does not restart the clock.
        if (idleSilenceStartedAtMs == 0L) {
            idleSilenceStartedAtMs = now
        }
        val elapsedSilenceMs = (now - idleSilenceStartedAtMs).coerceAtLeast(0L)
        val earlyTriggerLeadMs = 900L
        // The next stage fires 900 ms before its nominal delay, less any silence already elapsed;
        // e.g. delayMillis 8000 with 3000 ms of silence leaves 8000 - 900 - 3000 = 4100 ms.
        val remaining =
            (nextStage.delayMillis - earlyTriggerLeadMs).coerceAtLeast(0L) - elapsedSilenceMs
        val retryRemainingMs = (idleTurnRetryNotBeforeMs - now).coerceAtLeast(0L)
        // A negative remaining time is clamped to zero, and the retry gate can only push the wait
        // later, never earlier.
        val remainingWithRetry = maxOf(remaining.coerceAtLeast(0L), retryRemainingMs)
        Log.d(
            "VoiceCallLoop",
            "idle turn scheduled stage=${nextStage.apiValue} remainingMs=$remainingWithRetry targetMs=${nextStage.delayMillis} " +
                    "leadMs=$earlyTriggerLeadMs silenceElapsedMs=$elapsedSilenceMs retryRemainingMs=$retryRemainingMs " +
                    "session=$sessionId"
        )
        idleTurnJob = viewModelScope.launch {
            try {
                delay(remainingWithRetry)
                // State is rechecked after the delay because playback, user speech or a session
                // change may have happened while waiting; the session id must still match the one
                // captured at scheduling.
                val latest = _uiState.value
                if (!canScheduleIdleTurn(latest) || latest.session?.sessionId?.trim().orEmpty() != sessionId) {
                    Log.d(
                        "VoiceCallLoop",
                        "idle turn skipped before submit stage=${nextStage.apiValue} session=$sessionId " +
                                "canSchedule=${canScheduleIdleTurn(latest)} playing=${latest.isAssistantPlaying} " +
                                "preparing=${latest.isAssistantPreparing} submitting=${latest.isUserTurnSubmitting} " +
                                "speechDetected=${latest.isUserSpeechDetected} pendingTurn=${pendingSlowTurnRequest != null} " +
                                "recording=${latest.isUserRecording} prearmed=${latest.isAssistantPlaybackPrearmed} " +
                                "session=${latest.session?.sessionId?.trim().orEmpty()}"
                    )
                    return@launch
                }
                // The stage is marked and the silence clock reset before submitting, so a
                // reschedule during the submit neither repeats this stage nor counts the old
                // silence.
                triggeredIdleTurnStages.add(nextStage)
                idleSilenceStartedAtMs = 0L
                // Cleared before submitting so that a reschedule triggered from the submit is not
                // blocked by this job still being active.
                idleTurnJob = null
                submitIdleTurn(nextStage)
            } finally {
                // Only clears the handle when it no longer refers to a running job, so a newer job
                // started during the submit is kept.
                if (idleTurnJob?.isActive != true) {
                    idleTurnJob = null
                }
            }
        }
    }

    private fun shouldIgnoreTurnResult(sessionId: String): Boolean {
        val currentState = _uiState.value
        val currentSessionId = currentState.session?.sessionId?.trim()
        // A null current session never equals the given id, so results for a session that has
        // ended are ignored.
        return currentSessionId != sessionId ||
                currentState.endRequested ||
                currentState.showInsufficientTimeDialog ||
                currentState.showCandyPaymentDialog
    }

    /**
     * An idle reply is also dropped once the user starts speaking or submitting, so it does not
     * talk over them.
     */
    private fun shouldAbortIdleTurnPlayback(sessionId: String): Boolean {
        val currentState = _uiState.value
        return shouldIgnoreTurnResult(sessionId) ||
                currentState.isUserSpeechDetected ||
                currentState.isUserTurnSubmitting
    }

    private fun hasActiveUserInput(
        state: VoiceCallMockUiState = _uiState.value
    ): Boolean {
        return state.isUserRecording || state.isUserSpeechDetected || state.isUserTurnSubmitting
    }

    private fun rememberAssistantPlayback(
        assistantMessageId: String?,
        assistantText: String,
        source: VoiceCallAssistantPlaybackSource = VoiceCallAssistantPlaybackSource.Regular,
        idleStage: VoiceCallIdleTurnStage? = null
    ) {
        currentAssistantMessageId = assistantMessageId?.trim()?.takeIf { it.isNotBlank() }
        currentAssistantText = assistantText.trim()
        // The start time is reset here and only counts once playback actually begins.
        currentAssistantPlaybackStartedAtMs = 0L
        currentAssistantPlaybackSource = source
        currentAssistantIdleStage = idleStage
    }

    private fun clearAssistantPlaybackContext() {
        currentAssistantMessageId = null
        currentAssistantText = ""
        currentAssistantPlaybackStartedAtMs = 0L
        currentAssistantPlaybackSource = VoiceCallAssistantPlaybackSource.Regular
        currentAssistantIdleStage = null
    }

    private fun currentInterruptionSnapshot(): VoiceCallInterruptionSnapshot? {
        // Without a non-blank message id and text there is nothing to attribute the interruption
        // to, so null is returned.
        val assistantMessageId = currentAssistantMessageId?.trim()?.takeIf { it.isNotBlank() }
            ?: return null
        val assistantText = currentAssistantText.trim()
        if (assistantText.isBlank()) {
            return null
        }
        // A zero start time means playback has not started, so nothing is counted as heard.
        val startedAt = currentAssistantPlaybackStartedAtMs
        val elapsedSeconds = if (startedAt > 0L) {
            (SystemClock.elapsedRealtime() - startedAt).coerceAtLeast(0L) / 1000.0
        } else {
            0.0
        }
        // Estimate how much of the reply was heard, assuming about 5.6 characters per second.
        val heardCharCount = ceil(elapsedSeconds * 5.6)
            .toInt()
            .coerceIn(0, assistantText.length)
        return VoiceCallInterruptionSnapshot(
            assistantMessageId = assistantMessageId,
            heardText = assistantText.take(heardCharCount),
            heardCharCount = heardCharCount,
            source = currentAssistantPlaybackSource,
            idleStage = currentAssistantIdleStage
        )
    }

    private fun shouldSuppressIdleInterruptAckPlayback(
        wasBargeIn: Boolean,
        interruption: VoiceCallInterruptionSnapshot?,
        assistantText: String
    ): Boolean {
        // Suppression applies only to a barge-in during an idle follow-up reply.
        if (!wasBargeIn || interruption?.source != VoiceCallAssistantPlaybackSource.IdleFollowup) {
            return false
        }
        // Whitespace and leading or trailing Chinese and ASCII punctuation are removed before
        // matching, so formatting differences do not affect the check.
        val normalized = assistantText
            .filterNot { it.isWhitespace() }
            .trim('。', '，', ',', '.', '！', '!', '？', '?')
        // Only short acknowledgements are suppressed; anything over 18 characters is treated as
        // real content.
        if (normalized.length > 18) return false
        return normalized.contains("继续说") &&
                (normalized.contains("听着") || normalized.contains("我在") || normalized.contains("先停") || normalized.contains("接着说"))
    }

    private fun canUseDirectAudioStream(sessionId: String): Boolean {
        val currentSession = _uiState.value.session
        val currentSessionId = currentSession?.sessionId?.trim().orEmpty()
        // Streaming requires the session to still be current and its TTS to report ready with the
        // stream provider.
        if (currentSessionId != sessionId || currentSession == null) {
            return false
        }
        val ttsStatus = currentSession.tts.status.trim()
        val ttsProvider = currentSession.tts.provider?.trim().orEmpty()
        val canStream = ttsStatus == "ready" && ttsProvider == "voice_call_stream_tts"
        if (!canStream) {
            Log.d(
                "VoiceCallLoop",
                "skip stream turn ttsStatus=$ttsStatus provider=$ttsProvider session=$sessionId"
            )
        }
        return canStream
    }

    private fun isVoiceCallSessionTtsReady(session: VoiceCallMockSessionResponse): Boolean {
        // Session readiness additionally needs a non-blank speaker id.
        return session.tts.status.trim() == "ready" &&
                session.tts.provider?.trim() == "voice_call_stream_tts" &&
                !session.tts.speakerId.isNullOrBlank()
    }

    private fun voiceCallSessionTtsUnavailableMessage(
        session: VoiceCallMockSessionResponse
    ): String {
        val status = session.tts.status.trim().ifBlank { "unknown" }
        val provider = session.tts.provider.orEmpty()
        val speakerId = !session.tts.speakerId.isNullOrBlank()
        Log.w(
            "VoiceCallLoop",
            "voice call session blocked because TTS is not ready status=$status provider=$provider speaker=$speakerId"
        )
        // The caller gets the generic message; the specific status, provider and speaker presence
        // appear only in the log.
        return voiceCallSessionCreateTtsUnavailableMessage()
    }

    private fun voiceCallSessionCreateTtsUnavailableMessage(): String {
        return "当前角色暂不支持语音通话，换个角色或稍后再试"
    }

    private suspend fun closeIgnoredStreamBody(response: VoiceCallAudioStreamResponse) {
        withContext(Dispatchers.IO) {
            closeIgnoredStreamBodyWork(response)
        }
    }

    private suspend fun playStreamingVoiceCallAudio(
        response: VoiceCallAudioStreamResponse,
        headersReadyAtMs: Long,
        playbackGeneration: Int
    ): Boolean {
        // Any earlier stream is stopped first and the barge-in flag reset, so a stale interruption
        // does not cancel this playback.
        stopActiveStreamPlayback()
        assistantPlaybackInterruptedByBargeIn = false
        val cancelled = AtomicBoolean(false)
        val cancelPcmEnqueue = AtomicBoolean(false)
        // Reading and playing the stream runs on the IO dispatcher to keep blocking work off the
        // caller's thread.
        return withContext(Dispatchers.IO) {
            playStreamingVoiceCallAudioWork(
                response = response,
                headersReadyAtMs = headersReadyAtMs,
                playbackGeneration = playbackGeneration,
                cancelPcmEnqueue = cancelPcmEnqueue,
                cancelled = cancelled
            )
        }
    }
}
