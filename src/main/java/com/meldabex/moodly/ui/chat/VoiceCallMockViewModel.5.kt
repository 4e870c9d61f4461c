package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.isVoiceCallInterruptOnly
import com.meldabex.moodly.data.repository.isVoiceCallNoSpeech
import com.meldabex.moodly.data.repository.isVoiceCallTtsUnavailable
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class VoiceCallMockViewModel @Inject constructor(
    private val messageRepository: MessageRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())

    @Volatile
    private var activeUserTurnGeneration = 0

    @Volatile
    private var assistantPlaybackGeneration = 0

    @Volatile
    private var assistantPlaybackInterruptedByBargeIn = false

    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    /**
     * Runs one streamed voice-call turn. It returns false only when the turn failed and the caller
     * still has work to do: timeout, a plain request error, TTS unavailable, playback not audible,
     * or a Loading result. It returns true when the turn was handled, including when it was
     * dropped as stale, as an interrupt-only or no-speech result, or because the call ended.
     */
    private suspend fun requestAndPlayVoiceCallTurnStream(
        sessionId: String?,
        text: String?,
        audioB64: String?,
        mimeType: String?,
        durationSeconds: Double?,
        clientMessageId: String?,
        wasBargeIn: Boolean,
        interruption: VoiceCallInterruptionSnapshot?,
        userTurnGeneration: Int?,
        abortOnUserActivity: Boolean,
        bargeInStrongShort: Boolean?,
        localSpeechMs: Int?,
        localSpeechFrames: Int?,
        localVadSpeechFrames: Int?,
        localMaxAmplitude: Int?,
        localRmsAmplitude: Double?,
        localActiveRatio: Double?
    ): Boolean {
        val startedAt = SystemClock.elapsedRealtime()
        val hasAudio = audioB64?.isNotBlank() == true
        // Turn type is used only for analytics. Audio wins over text, and the exact ack phrase
        // marks an interrupt acknowledgement.
        val turnType = when {
            hasAudio -> "user_audio"
            text == "等下" -> "interrupt_ack"
            !text.isNullOrBlank() -> "opening_or_text"
            else -> "unknown"
        }
        Log.d(
            "VoiceCallLoop",
            "stream turn request start session=$sessionId bargeIn=$wasBargeIn interruption=${interruption?.assistantMessageId.orEmpty()} hasAudio=$hasAudio"
        )
        trackVoiceCall(
            "voice_call_turn_start",
            mapOf(
                "turn_type" to turnType,
                "transport" to "stream",
                "has_audio_input" to hasAudio,
                "barge_in" to wasBargeIn,
                "has_interruption" to (interruption != null),
                "audio_duration_ms" to durationSeconds?.times(1000)?.toInt()
            )
        )
        // Null when the backend did not return the stream headers in time.
        val result = withTimeoutOrNull(8_500L) {
            messageRepository.streamVoiceCallTurnAudio(
                sessionId = sessionId,
                text = text,
                clientMessageId = clientMessageId,
                audioB64 = audioB64,
                audioMime = mimeType,
                audioDurationSeconds = durationSeconds,
                lastVoiceCallAssistantMessageId = interruption?.assistantMessageId,
                heardContentText = interruption?.playedText,
                heardContentCharCount = interruption?.playedCharCount,
                heardContentSentenceCount = interruption?.playedSegmentCount,
                bargeInAt = wasBargeIn,
                bargeInStrongShort = bargeInStrongShort,
                localSpeechMs = localSpeechMs,
                localSpeechFrames = localSpeechFrames,
                localVadSpeechFrames = localVadSpeechFrames,
                localMaxAmplitude = localMaxAmplitude,
                localRmsAmplitude = localRmsAmplitude,
                localActiveRatio = localActiveRatio
            )
        }
        val response = when (result) {
            null -> {
                Log.w(
                    "VoiceCallLoop",
                    "stream turn request timeout timeoutMs=8500 session=$sessionId bargeIn=$wasBargeIn hasAudio=$hasAudio"
                )
                // A barge-in that never got a reply drops its pending interruption snapshot, so
                // that a later turn does not report it as heard content.
                if (wasBargeIn) pendingBargeInInterruption = null
                trackVoiceCall(
                    "voice_call_turn_result",
                    mapOf(
                        "turn_type" to turnType,
                        "transport" to "stream",
                        "result" to "fail",
                        "fail_reason" to "timeout",
                        "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                        "has_audio_input" to hasAudio,
                        "barge_in" to wasBargeIn
                    )
                )
                return false
            }
            is Resource.Error -> {
                val ttsUnavailable = isVoiceCallTtsUnavailable(result.throwable)
                // A stale turn's error must not clear or change the state of the newer turn. Only
                // its own pending slow-turn request is cleared.
                if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    val currentGeneration = activeUserTurnGeneration
                    Log.d(
                        "VoiceCallLoop",
                        "stream turn error ignored stale user generation=$userTurnGeneration current=$currentGeneration session=$sessionId"
                    )
                    clearPendingSlowTurnRequest(userTurnGeneration)
                    return true
                }
                // When TTS is unavailable, the slow-turn mic and the pending request are kept,
                // because the fallback path below reuses that generation.
                if (userTurnGeneration != null && !ttsUnavailable) {
                    cancelSlowTurnOpenMic()
                    clearPendingSlowTurnRequest(userTurnGeneration)
                }
                if (shouldIgnoreTurnResult(sessionId)) {
                    Log.d(
                        "VoiceCallLoop",
                        "stream turn error ignored because call is no longer active session=$sessionId"
                    )
                    return true
                }
                // The order of the checks matters. Interrupt-only and no-speech are checked before
                // the TTS flag and the generic error, so each error gets only one outcome.
                if (isVoiceCallInterruptOnly(result.throwable)) {
                    Log.d("VoiceCallLoop", "stream turn handled as interrupt-only")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    // For a barge-in, interrupt-only resumes or finishes the interrupted reply
                    // through its own path. It exits early, and this branch does not record a turn
                    // result.
                    if (wasBargeIn) {
                        trackVoiceCallBargeIn("interrupt_only", true, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isAssistantResponding = false,
                            isListeningUser = false,
                            isRecognizingUser = false,
                            isWaitingBackendDecision = false,
                            isWaitingFallbackReply = false,
                            errorMessage = null,
                            interimUserText = ""
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "stream",
                            "result" to "success",
                            "result_type" to "interrupt_only",
                            "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                            "has_audio_input" to hasAudio,
                            "barge_in" to wasBargeIn
                        )
                    )
                    return true
                } else if (isVoiceCallNoSpeech(result.throwable)) {
                    Log.d("VoiceCallLoop", "stream turn ignored because ASR detected no speech")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    // Silence during a barge-in is treated as noise against the ongoing reply, and
                    // the local speech counts are passed along to judge it. Silence during normal
                    // listening just returns to listening.
                    if (wasBargeIn) {
                        trackVoiceCallBargeIn("no_speech", false, interruption)
                        finishNoSpeechBargeInAsNoise(
                            "stream_asr_no_speech",
                            localSpeechMs,
                            localSpeechFrames,
                            localVadSpeechFrames
                        )
                    } else {
                        finishNoSpeechListenAsNoise("stream_asr_no_speech")
                        trackVoiceCall(
                            "voice_call_turn_result",
                            mapOf(
                                "turn_type" to turnType,
                                "transport" to "stream",
                                "result" to "fail",
                                "fail_reason" to "asr_no_speech",
                                "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                                "has_audio_input" to hasAudio,
                                "barge_in" to wasBargeIn
                            )
                        )
                    }
                    return true
                } else if (ttsUnavailable) {
                    Log.w(
                        "VoiceCallLoop",
                        "stream turn TTS unavailable; fallback required session=$sessionId"
                    )
                    // The mic is reopened only for an audio turn with a generation. Otherwise
                    // there is no user recording to wait on while the fallback is produced.
                    if (userTurnGeneration != null && hasAudio) {
                        reopenMicWhileWaitingForFallback(
                            sessionId = sessionId,
                            generation = userTurnGeneration,
                            clientMessageId = clientMessageId,
                            reason = "stream_tts_unavailable"
                        )
                    }
                    Log.w("VoiceCallLoop", "stream turn failed message=${result.message}", result.throwable)
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "stream",
                            "result" to "fail",
                            "fail_reason" to "tts_unavailable",
                            "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                            "has_audio_input" to hasAudio,
                            "barge_in" to wasBargeIn
                        )
                    )
                    return false
                } else {
                    Log.w("VoiceCallLoop", "stream turn failed message=${result.message}", result.throwable)
                    if (wasBargeIn) pendingBargeInInterruption = null
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "stream",
                            "result" to "fail",
                            "fail_reason" to "request_error",
                            "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                            "has_audio_input" to hasAudio,
                            "barge_in" to wasBargeIn
                        )
                    )
                }
                return false
            }
            // Loading is not expected from a one-shot call. It is treated as a failure so that the
            // caller can fall back.
            Resource.Loading -> return false
            is Resource.Success -> result.data
        }
        val responseHeadersReadyAt = SystemClock.elapsedRealtime()
        val assistantMessageId = response.assistantMessageId
        Log.d(
            "VoiceCallLoop",
            "stream turn headers ready durationMs=${responseHeadersReadyAt - startedAt} session=$sessionId bargeIn=$wasBargeIn hasAudio=$hasAudio assistant=${assistantMessageId.orEmpty()}"
        )
        // The user may have spoken again while the headers were in flight. An older generation
        // must not play over the newer turn, so its body is closed unread and the turn counts as
        // handled.
        if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
            val currentGeneration = activeUserTurnGeneration
            Log.d(
                "VoiceCallLoop",
                "stream turn ignored stale user generation=$userTurnGeneration current=$currentGeneration session=$sessionId"
            )
            clearPendingSlowTurnRequest(userTurnGeneration)
            closeIgnoredStreamBody(response)
            return true
        }
        // Headers for the current generation arrived, so the slow-turn open-mic is no longer
        // needed. This happens even if a check below drops the reply.
        userTurnGeneration?.let { cancelSlowTurnOpenMic() }
        // Spoken output would talk over a user who has just started speaking. The stream is closed
        // so that the connection is released.
        if (abortOnUserActivity && hasActiveUserInput()) {
            Log.d("VoiceCallLoop", "stream turn ignored because user became active session=$sessionId")
            closeIgnoredStreamBody(response)
            return true
        }
        if (shouldIgnoreTurnResult(sessionId)) {
            Log.d("VoiceCallLoop", "stream turn ignored because call is no longer active session=$sessionId")
            closeIgnoredStreamBody(response)
            return true
        }
        val responseText = response.text.trim()
        // An interrupt acknowledgement for an idle follow-up is not spoken. It is handled like an
        // interrupt-only result.
        if (
            shouldSuppressIdleInterruptAckPlayback(
                wasBargeIn = wasBargeIn,
                interruption = interruption,
                responseText = responseText
            )
        ) {
            Log.d(
                "VoiceCallLoop",
                "idle followup interrupt ack playback suppressed textChars=${responseText.length} session=$sessionId"
            )
            userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
            closeIgnoredStreamBody(response)
            finishInterruptOnlyBargeIn(interruption)
            return true
        }
        // The new reply is accepted only at this point, so the old playback is stopped here and
        // not when the barge-in was sent. Earlier exits keep the old playback and the pending
        // interruption.
        if (wasBargeIn) {
            stopAssistantPlaybackForAcceptedBargeIn()
            pendingBargeInInterruption = null
            // Short pause so the interrupted playback is fully stopped before the new reply starts.
            delay(120)
        }
        // Taking a new generation makes any earlier playback stale. That earlier playback sees the
        // mismatch after it returns and ignores its own result.
        val playbackGeneration = beginAssistantPlaybackGeneration()
        // The reply text is recorded before playback, so that a barge-in during playback can
        // report how much was heard.
        rememberAssistantPlayback(assistantMessageId, responseText)
        _uiState.update {
            it.copy(
                isAssistantResponding = true,
                isListeningUser = false,
                isWaitingFallbackReply = false,
                assistantText = responseText,
                errorMessage = null,
                interimUserText = ""
            )
        }
        // Prearming comes after the state update, so that the UI already shows the assistant
        // responding when the first audio frames play.
        onAssistantPlaybackPrearmed(playbackGeneration)
        val played = playStreamingVoiceCallAudio(response, responseHeadersReadyAt, playbackGeneration)
        // A newer playback generation started during this playback (for example, a barge-in), so
        // this result belongs to a superseded reply. It must not touch the state or the pending
        // request.
        if (!isCurrentAssistantPlaybackGeneration(playbackGeneration)) {
            Log.d(
                "VoiceCallLoop",
                "stream turn playback result ignored stale generation=$playbackGeneration current=$assistantPlaybackGeneration session=$sessionId"
            )
            return true
        }
        Log.d(
            "VoiceCallLoop",
            "stream turn playback completed totalMs=${SystemClock.elapsedRealtime() - startedAt} played=$played session=$sessionId"
        )
        // Clearing the barge-in flag after a full playback stops a stale interruption from
        // affecting the next turn.
        if (played) {
            userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
            assistantPlaybackInterruptedByBargeIn = false
            onAssistantPlaybackFinished(playbackGeneration)
            trackVoiceCall(
                "voice_call_turn_result",
                mapOf(
                    "turn_type" to turnType,
                    "transport" to "stream",
                    "result" to "success",
                    "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                    "has_audio_input" to hasAudio,
                    "barge_in" to wasBargeIn,
                    "assistant_message_id" to (assistantMessageId ?: "")
                )
            )
        } else if (assistantPlaybackInterruptedByBargeIn) {
            userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
            Log.d("VoiceCallLoop", "assistant playback interrupted by user speech")
            assistantPlaybackInterruptedByBargeIn = false
            _uiState.update {
                it.copy(
                    isAssistantResponding = false,
                    isListeningUser = false,
                    isRecognizingUser = false,
                    interimUserText = ""
                )
            }
            return true
        } else {
            // Fallback is only possible when there was recorded audio tied to a user-turn
            // generation. A text or opening turn has nothing to resend.
            val fallbackPending = hasAudio && userTurnGeneration != null
            Log.w(
                "VoiceCallPlayback",
                "stream playback failed or unsupported; fallbackPending=$hasAudio"
            )
            if (fallbackPending) {
                reopenMicWhileWaitingForFallback(
                    sessionId = sessionId,
                    generation = userTurnGeneration ?: return false,
                    clientMessageId = clientMessageId,
                    reason = "stream_no_audible"
                )
            }
            // The playback context is dropped, so that a later barge-in does not report unheard
            // text as heard.
            clearAssistantPlaybackContext()
            // Because fallbackPending equals hasAudio whenever a generation exists, both flags
            // below are true only for an audio turn without a generation. That turn waits for a
            // fallback reply and does not reopen the mic.
            _uiState.update {
                it.copy(
                    isAssistantResponding = hasAudio && !fallbackPending,
                    isListeningUser = false,
                    isRecognizingUser = false,
                    isWaitingBackendDecision = false,
                    isWaitingFallbackReply = hasAudio && !fallbackPending,
                    interimUserText = ""
                )
            }
            trackVoiceCall(
                "voice_call_turn_result",
                mapOf(
                    "turn_type" to turnType,
                    "transport" to "stream",
                    "result" to "fail",
                    "fail_reason" to "playback_unavailable",
                    "duration_ms" to (SystemClock.elapsedRealtime() - startedAt),
                    "has_audio_input" to hasAudio,
                    "barge_in" to wasBargeIn
                )
            )
            return false
        }
        return true
    }

}
