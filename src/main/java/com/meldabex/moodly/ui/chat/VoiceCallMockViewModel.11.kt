package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives one voice call turn by turn: uploads each user recording, plays the assistant reply and
 * handles barge-in, slow-turn mic reopening and ending the call. A user turn generation counter
 * makes async work from older turns drop its results.
 */
class VoiceCallMockViewModel : ViewModel() {
    @Volatile
    private var activeUserTurnGeneration: Int = 0

    @Volatile
    private var assistantPlaybackInterruptedByBargeIn: Boolean = false

    private var continuedBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    private var hasAudibleAssistantPlayback: Boolean = false

    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    private var pendingSlowTurnRequest: PendingVoiceCallTurnRequest? = null

    @Volatile
    private var slowTurnMicReopenedGeneration: Int? = null

    private var userTurnSequence: Int = 0

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())

    fun submitUserRecording(
        file: File,
        durationSeconds: Double,
        mimeType: String,
        wasBargeIn: Boolean,
        bargeInStrongShort: Boolean?,
        localSpeechMs: Int?,
        localSpeechFrames: Int?,
        localVadSpeechFrames: Int?,
        localMaxAmplitude: Int?,
        localRmsAmplitude: Double?,
        localActiveRatio: Double?,
    ) {
        cancelInterruptOnlyFollowup()
        // Taken before any other work so the barge-in latency recorded below covers the whole time
        // from accepting the recording.
        val submitStartedAt = SystemClock.elapsedRealtime()
        cancelIdleTurnTimer(resetStages = true)
        // Trimmed so a session id of only spaces counts as blank and the recording is dropped.
        val sessionId = _uiState.value.session?.sessionId?.trim().orEmpty()
        if (
            sessionId.isBlank() ||
            _uiState.value.endRequested ||
            _uiState.value.isMuted
        ) {
            Log.d(
                "VoiceCallLoop",
                "submit ignored sessionBlank=${sessionId.isBlank()} ended=${_uiState.value.endRequested} muted=${_uiState.value.isMuted}",
            )
            // Ignored recordings are never uploaded, so the file is deleted here. Otherwise only
            // the finally block of the launched job removes it.
            runCatching { file.delete() }
            _uiState.update {
                it.copy(
                    userRecording = false,
                    userCapturing = false,
                )
            }
            return
        }

        // Read before beginUserTurnGeneration below, because after the bump this generation no
        // longer counts as current. A match means the user spoke again through a mic reopened
        // during a slow turn, so that earlier slow turn is dropped here.
        val capturedSlowTurnGeneration = slowTurnMicReopenedGeneration
        if (
            capturedSlowTurnGeneration != null &&
            isCurrentUserTurnGeneration(capturedSlowTurnGeneration)
        ) {
            val pendingRequest = pendingSlowTurnRequest
            if (
                pendingRequest != null &&
                pendingRequest.userTurnGeneration == capturedSlowTurnGeneration &&
                pendingRequest.wasBargeIn
            ) {
                // Barge-in context from the dropped slow turn carries into this new recording, so
                // the interrupted assistant segment is still reported even if this recording was
                // not flagged as a barge-in.
                continuedBargeInInterruption =
                    pendingRequest.interruption ?: pendingBargeInInterruption
                Log.d(
                    "VoiceCallLoop",
                    "slow turn reopened accepted speech inherits barge-in context generation=$capturedSlowTurnGeneration hasInterruption=${continuedBargeInInterruption != null}",
                )
            }
            // Cleared so a later submit cannot treat the same reopened mic as new speech a second
            // time.
            slowTurnMicReopenedGeneration = null
            clearPendingSlowTurnRequest(capturedSlowTurnGeneration)
            Log.d(
                "VoiceCallLoop",
                "slow turn ignored after reopened mic accepted new speech generation=$capturedSlowTurnGeneration current=${activeUserTurnGeneration}",
            )
        }

        // Made unique by a wall-clock time plus a per-ViewModel counter, for example
        // "android_voice_call_user_1700000000000_3" for the third turn. Two submits in the same
        // millisecond still differ.
        val clientMessageId =
            "android_voice_call_user_${System.currentTimeMillis()}_${++userTurnSequence}"
        // Every job launched for this turn checks this generation again after each suspension and
        // returns early once a newer turn or the end of the session has replaced it.
        val userTurnGeneration = beginUserTurnGeneration()
        hasAudibleAssistantPlayback = false
        var interruption = continuedBargeInInterruption
        // A carried-over interruption makes the turn a barge-in even when the recorder did not
        // flag one.
        val effectiveBargeIn = wasBargeIn || interruption != null
        Log.d(
            "VoiceCallLoop",
            "submit recording clientMessageId=$clientMessageId generation=$userTurnGeneration bytes=${file.length()} duration=$durationSeconds mime=$mimeType bargeIn=$wasBargeIn effectiveBargeIn=$effectiveBargeIn",
        )
        // A fresh barge-in uses the latest pending interruption and replaces any carried-over one.
        if (wasBargeIn) {
            interruption = pendingBargeInInterruption
        }
        // Consume the carried-over interruption so it can't leak into a later turn.
        continuedBargeInInterruption = null
        if (effectiveBargeIn && interruption == null) {
            Log.d(
                "VoiceCallLoop",
                "barge-in interruption context unavailable; submitting audio without interrupted assistant id",
            )
        }
        _uiState.update {
            it.copy(
                isBargeInTurn = effectiveBargeIn,
                isAssistantPlaying = false,
                userRecording = false,
                userCapturing = false,
                isResponding = true,
                assistantStreamingText = "",
            )
        }
        // Scheduled before the upload starts, so a slow reply can reopen the mic for this
        // generation.
        scheduleSlowTurnOpenMic(
            sessionId = sessionId,
            turnGeneration = userTurnGeneration,
            clientMessageId = clientMessageId,
            wasBargeIn = effectiveBargeIn,
        )

        viewModelScope.launch {
            try {
                val activeSession = _uiState.value.session
                // Local transcription is tried only when the session can play TTS. Without a
                // transcript, or when transcription returns blank, the raw audio is uploaded
                // instead.
                val shouldTranscribeOnClient =
                    activeSession != null && isVoiceCallSessionTtsReady(activeSession)
                if (shouldTranscribeOnClient) {
                    val localTranscript =
                        withContext(Dispatchers.IO) {
                            speechRecognizerClient.transcribeAudio(
                                file = file,
                                mimeType = mimeType,
                            )
                        }
                    // The transcript is capped at ChatInputTextLimit characters, the same limit as
                    // typed chat input.
                    val transcript = localTranscript?.trim()?.take(ChatInputTextLimit).orEmpty()
                    if (!transcript.isNullOrBlank()) {
                        // Checked after the IO switch, since the session may have ended or a newer
                        // turn begun while transcribing.
                        if (shouldIgnoreTurnResult(sessionId) || !isCurrentUserTurnGeneration(userTurnGeneration)) {
                            return@launch
                        }
                        if (wasBargeIn) {
                            val currentUiState = _uiState.value
                            // For a barge-in, latency is recorded only while the old reply is
                            // still pending, or while the same interrupted segment is still
                            // playing. A barge-in that arrives after that segment has finished is
                            // not recorded.
                            val shouldRecordLatency =
                                !effectiveBargeIn ||
                                    currentUiState.turnStage == VoiceCallTurnStage.WaitingResponse ||
                                    (
                                        interruption != null &&
                                            currentUiState.isAssistantPlaying &&
                                            currentUiState.activeAssistantSegmentId == interruption.segmentId
                                    )
                            if (shouldRecordLatency) {
                                (context.applicationContext as? MoodlyApplication)
                                    ?.recordVoiceEchoBargeInUserLatency(
                                        clientMessageId = clientMessageId,
                                        acceptedElapsedMs = submitStartedAt,
                                        processingStartedElapsedMs = SystemClock.elapsedRealtime(),
                                        processingStartedWallMs = System.currentTimeMillis(),
                                    )
                            }
                        }
                        // Any reply still streaming from an earlier turn is stopped before this
                        // turn's reply starts, so two replies never play over each other.
                        stopActiveStreamPlayback()
                        requestAndPlayVoiceCallTurnStream(
                            sessionId = sessionId,
                            text = transcript,
                            audioB64 = null,
                            mimeType = mimeType.ifBlank { "audio/mp4" },
                            durationSeconds = durationSeconds,
                            clientMessageId = clientMessageId,
                            wasBargeIn = effectiveBargeIn,
                            interruption = interruption,
                            userTurnGeneration = userTurnGeneration,
                            deleteOnComplete = true,
                            bargeInStrongShort = bargeInStrongShort,
                            localSpeechMs = localSpeechMs,
                            localSpeechFrames = localSpeechFrames,
                            localVadSpeechFrames = localVadSpeechFrames,
                            localMaxAmplitude = localMaxAmplitude,
                            localRmsAmplitude = localRmsAmplitude,
                            localActiveRatio = localActiveRatio,
                        )
                        return@launch
                    }
                }
                // NO_WRAP keeps the base64 on one line so it can go into a request body unchanged.
                // Reading the file happens on IO.
                val audioB64 =
                    withContext(Dispatchers.IO) {
                        Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                    }
                if (shouldIgnoreTurnResult(sessionId) || !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    return@launch
                }
                if (wasBargeIn) {
                    val currentUiState = _uiState.value
                    val shouldRecordLatency =
                        !effectiveBargeIn ||
                            currentUiState.turnStage == VoiceCallTurnStage.WaitingResponse ||
                            (
                                interruption != null &&
                                    currentUiState.isAssistantPlaying &&
                                    currentUiState.activeAssistantSegmentId == interruption.segmentId
                            )
                    if (shouldRecordLatency) {
                        (context.applicationContext as? MoodlyApplication)
                            ?.recordVoiceEchoBargeInUserLatency(
                                clientMessageId = clientMessageId,
                                acceptedElapsedMs = submitStartedAt,
                                processingStartedElapsedMs = SystemClock.elapsedRealtime(),
                                processingStartedWallMs = System.currentTimeMillis(),
                            )
                    }
                }
                stopActiveStreamPlayback()
                // Stored before it runs, so a mic reopened during a slow turn can find it by
                // generation and inherit its barge-in context.
                pendingSlowTurnRequest =
                    PendingVoiceCallTurnRequest(
                        sessionId = sessionId,
                        text = null,
                        audioB64 = audioB64,
                        mimeType = mimeType.ifBlank { "audio/mp4" },
                        durationSeconds = durationSeconds,
                        clientMessageId = clientMessageId,
                        wasBargeIn = effectiveBargeIn,
                        interruption = interruption,
                        userTurnGeneration = userTurnGeneration,
                        retryCount = 0,
                        bargeInStrongShort = bargeInStrongShort,
                        localSpeechMs = localSpeechMs,
                        localSpeechFrames = localSpeechFrames,
                        localVadSpeechFrames = localVadSpeechFrames,
                        localMaxAmplitude = localMaxAmplitude,
                        localRmsAmplitude = localRmsAmplitude,
                        localActiveRatio = localActiveRatio,
                    ).also { request ->
                        executePendingVoiceCallTurnRequest(request)
                    }
            } catch (error: Exception) {
                // An error from a replaced turn is dropped, so it cannot reset the UI state of the
                // newer turn.
                if (!isCurrentUserTurnGeneration(userTurnGeneration)) {
                    return@launch
                }
                clearPendingSlowTurnRequest(userTurnGeneration)
                if (wasBargeIn) {
                    pendingBargeInInterruption = null
                }
                _uiState.update {
                    it.copy(
                        isResponding = false,
                        isAssistantPlaying = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                    )
                }
                startIdleTurnTimerIfNeeded()
            } finally {
                // Runs on success, failure and early return alike, so the recording never outlives
                // its job.
                runCatching { file.delete() }
            }
        }
    }

    /**
     * Tries the streaming endpoint first and falls back to the legacy endpoint. If both fail, the
     * call goes back to listening.
     */
    private fun executePendingVoiceCallTurnRequest(request: PendingVoiceCallTurnRequest) {
        pendingSlowTurnRequest = request
        viewModelScope.launch {
            if (shouldIgnoreTurnResult(request.sessionId)) {
                clearPendingSlowTurnRequest(request.userTurnGeneration)
                return@launch
            }
            // The && means the stream request is skipped entirely when direct audio streaming is
            // not allowed for the session, and the legacy path is used at once.
            val streamServed =
                canUseDirectAudioStream(request.sessionId) && requestAndPlayVoiceCallTurnStream(
                    sessionId = request.sessionId,
                    text = request.text,
                    audioB64 = request.audioB64,
                    mimeType = request.mimeType,
                    durationSeconds = request.durationSeconds,
                    clientMessageId = request.clientMessageId,
                    wasBargeIn = request.wasBargeIn,
                    interruption = request.interruption,
                    userTurnGeneration = request.userTurnGeneration,
                    bargeInStrongShort = request.bargeInStrongShort,
                    localSpeechMs = request.localSpeechMs,
                    localSpeechFrames = request.localSpeechFrames,
                    localVadSpeechFrames = request.localVadSpeechFrames,
                    localMaxAmplitude = request.localMaxAmplitude,
                    localRmsAmplitude = request.localRmsAmplitude,
                    localActiveRatio = request.localActiveRatio,
                )
            // If the session ended while streaming, no fallback is sent.
            if (streamServed || shouldIgnoreTurnResult(request.sessionId)) {
                return@launch
            }

            Log.w(
                "VoiceCallLoop",
                "stream turn unavailable; requesting legacy fallback clientMessageId=${request.clientMessageId} bargeIn=${request.wasBargeIn} retry=${request.retryCount}",
            )
            // The mic is reopened only for audio uploads, where the legacy round trip is expected
            // to be slow. Text turns wait without it.
            if (!request.audioB64.isNullOrBlank()) {
                reopenMicWhileWaitingForFallback(
                    sessionId = request.sessionId,
                    turnGeneration = request.userTurnGeneration,
                    clientMessageId = request.clientMessageId,
                    reason = if (request.wasBargeIn) "barge_in_stream_unavailable" else "stream_unavailable",
                )
            }
            val served =
                requestLegacyVoiceCallTurn(
                    sessionId = request.sessionId,
                    text = request.text,
                    audioB64 = request.audioB64,
                    mimeType = request.mimeType,
                    durationSeconds = request.durationSeconds,
                    clientMessageId = "${request.clientMessageId}-legacy",
                    wasBargeIn = request.wasBargeIn,
                    interruption = request.interruption,
                    userTurnGeneration = request.userTurnGeneration,
                    bargeInStrongShort = request.bargeInStrongShort,
                    localSpeechMs = request.localSpeechMs,
                    localSpeechFrames = request.localSpeechFrames,
                    localVadSpeechFrames = request.localVadSpeechFrames,
                    localMaxAmplitude = request.localMaxAmplitude,
                    localRmsAmplitude = request.localRmsAmplitude,
                    localActiveRatio = request.localActiveRatio,
                )
            // Both paths failed, so the barge-in state is reset and listening starts again through
            // the nonce.
            if (!served) {
                clearPendingSlowTurnRequest(request.userTurnGeneration)
                if (request.wasBargeIn) {
                    pendingBargeInInterruption = null
                }
                _uiState.update {
                    it.copy(
                        isBargeInTurn = false,
                        isAssistantPlaying = false,
                        userCapturing = false,
                        isResponding = false,
                        userCaptureNonce = it.userCaptureNonce + 1,
                        assistantStreamingText = "",
                    )
                }
                startIdleTurnTimerIfNeeded()
            }
        }
    }

    /**
     * Idempotent from the caller's side: a second call still reports a summary through onEnded,
     * but does not end the session on the server again.
     */
    fun endSession(
        endReason: String = "completed",
        onEnded: (VoiceCallEndedSummary) -> Unit = {},
    ) {
        cancelIdleTurnTimer(resetStages = true)
        val sessionId = _uiState.value.session?.sessionId?.trim().orEmpty()
        if (sessionId.isBlank()) return
        if (_uiState.value.endRequested) {
            trackVoiceCall(
                "voice_call_end",
                mapOf(
                    "result" to "duplicate",
                    "end_reason" to endReason,
                    "duration_seconds" to _uiState.value.elapsedSeconds.coerceAtLeast(0),
                ),
            )
            // The duplicate summary adds a timestamp to its session id and reports zero for the
            // last two fields, so it cannot be mistaken for the real end summary.
            onEnded(
                VoiceCallEndedSummary(
                    sessionId = "${sessionId}_${System.currentTimeMillis()}",
                    sessionDurationSeconds = _uiState.value.elapsedSeconds.coerceAtLeast(0),
                    actualDurationSeconds = _uiState.value.elapsedSeconds.coerceAtLeast(0),
                    remainingBalanceSeconds = _uiState.value.session?.balanceSeconds ?: 0,
                    0,
                    "",
                ),
            )
            return
        }
        // Read now, before the launched job suspends, so the reported duration does not include
        // time spent waiting on the end request.
        val elapsedSeconds = _uiState.value.elapsedSeconds.coerceAtLeast(0)
        assistantPlaybackInterruptedByBargeIn = false
        pendingBargeInInterruption = null
        cancelUserCapturePause()
        cancelInterruptOnlyFollowup()
        cancelSlowTurnOpenMic()
        // The turn and playback generations are invalidated before the stream is stopped, so
        // in-flight replies see themselves as stale and do not restart playback.
        invalidateUserTurnGeneration()
        clearAssistantPlaybackContext()
        hasAudibleAssistantPlayback = false
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        // endRequested makes submitUserRecording ignore any recording that arrives later.
        _uiState.update {
            it.copy(
                isBargeInTurn = false,
                isUserSpeaking = false,
                isAssistantPlaying = false,
                userRecording = false,
                userCapturing = false,
                isAssistantInterrupted = false,
                isResponding = false,
                assistantStreamingText = "",
                endRequested = true,
            )
        }
        viewModelScope.launch {
            // Each remote call is wrapped separately so a failed end request still tracks the
            // event and still calls onEnded.
            runCatching {
                voiceCallMockRepository.endSession(
                    sessionId = sessionId,
                    userId = UserIdentityStore.currentUserId(context),
                    endReason = endReason,
                    timeoutStage = _uiState.value.timeoutStage,
                )
            }
            runCatching {
                voiceCallMockRepository.trackVoiceCall(
                    event = "voice_call_end",
                    params =
                        buildMap {
                            put("result", "success")
                            put("end_reason", endReason)
                            put("duration_seconds", elapsedSeconds)
                        },
                )
            }
            onEnded(
                VoiceCallEndedSummary(
                    sessionId = sessionId,
                    sessionDurationSeconds = elapsedSeconds,
                    actualDurationSeconds = elapsedSeconds,
                    remainingBalanceSeconds = _uiState.value.session?.balanceSeconds ?: 0,
                ),
            )
        }
    }

    fun showInsufficientTimeDialog() {
        _uiState.update { it.copy(showInsufficientTimeDialog = true) }
        trackVoiceCall(
            "voice_call_balance_popup_show",
            mapOf("popup_type" to "insufficient_duration"),
        )
    }

    fun dismissInsufficientTimeDialog() {
        _uiState.update { it.copy(showInsufficientTimeDialog = false) }
    }

    fun showCandyPaymentDialog() {
        trackVoiceCall(
            "voice_call_balance_popup_click",
            mapOf(
                "popup_type" to "insufficient_duration",
                "button_name" to "use_candy",
            ),
        )
        _uiState.update {
            val currentSession = it.session
            // When the session cannot play TTS, an error is shown instead of the payment dialog,
            // and every dialog is closed.
            if (currentSession != null && !isVoiceCallSessionTtsReady(currentSession)) {
                it.copy(
                    error = voiceCallSessionTtsUnavailableMessage(currentSession),
                    showInsufficientTimeDialog = false,
                    showCandyPaymentDialog = false,
                    isCandyPaymentProcessing = false,
                )
            } else {
                it.copy(
                    showInsufficientTimeDialog = false,
                    showCandyPaymentDialog = true,
                )
            }
        }
    }

}
