package com.meldabex.moodly.ui.chat

import android.util.Log
import androidx.lifecycle.ViewModel
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.isVoiceCallInterruptOnly
import com.meldabex.moodly.data.repository.isVoiceCallNoSpeech
import com.meldabex.moodly.data.repository.isVoiceCallTtsUnavailable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal const val BARGE_IN_ACK_TEXT = "等下"

class VoiceCallMockViewModel(
    private val messageRepository: MessageRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())

    @Volatile
    private var activeUserTurnGeneration = 0

    private var pendingBargeInInterruption: VoiceCallInterruptionSnapshot? = null

    /**
     * Sends one voice-call turn over the legacy transport and applies the result to UI state.
     * Returns true when the turn was handled (played, ignored as stale or inactive, or resolved as
     * interrupt-only, no-speech or TTS-unavailable) and false only for the no-media success and
     * the generic request error.
     */
    private suspend fun requestLegacyVoiceCallTurn(
        sessionId: String,
        text: String? = null,
        audioBase64: String? = null,
        audioFormat: String? = null,
        audioDurationSeconds: Double? = null,
        clientMessageId: String?,
        bargeIn: Boolean = false,
        interruption: VoiceCallInterruptionSnapshot? = null,
        userTurnGeneration: Int? = null,
        bargeInStrongShort: Boolean? = null,
        bargeInLocalSpeechMs: Int? = null,
        bargeInLocalSpeechFrames: Int? = null,
        bargeInLocalVadSpeechFrames: Int? = null,
        bargeInLocalMaxAmplitude: Int? = null,
        bargeInLocalRmsAmplitude: Double? = null,
        bargeInLocalActiveRatio: Double? = null
    ): Boolean {
        val turnStartedAtMs = android.os.SystemClock.elapsedRealtime()
        val hasAudioInput = !audioBase64.isNullOrBlank()
        // Audio wins over text; a text turn equal to BARGE_IN_ACK_TEXT is tagged as an interrupt
        // acknowledgement. This label is used only in analytics events.
        val turnType = when {
            audioBase64 != null && audioBase64.isNotBlank() -> "user_audio"
            text == BARGE_IN_ACK_TEXT -> "interrupt_ack"
            !text.isNullOrBlank() -> "opening_or_text"
            else -> "unknown"
        }

        trackVoiceCall(
            "voice_call_turn_start",
            mapOf(
                "turn_type" to turnType,
                "transport" to "legacy",
                "has_audio_input" to hasAudioInput,
                "barge_in" to bargeIn,
                "has_interruption" to (interruption != null),
                "audio_duration_ms" to audioDurationSeconds?.let { (it * 1000).toInt() }
            )
        )
        val response = messageRepository.createVoiceCallTurn(
            sessionId = sessionId,
            text = text,
            clientMessageId = clientMessageId,
            audioBase64 = audioBase64,
            audioFormat = audioFormat,
            audioDurationSeconds = audioDurationSeconds,
            interruptedAssistantMessageId = interruption?.assistantMessageId,
            interruptedAssistantText = interruption?.playedText,
            interruptedAssistantCharCount = interruption?.playedCharCount,
            interruptedAssistantSegmentCount = interruption?.playedSegmentCount,
            bargeIn = bargeIn,
            bargeInStrongShort = bargeInStrongShort,
            bargeInLocalSpeechMs = bargeInLocalSpeechMs,
            bargeInLocalSpeechFrames = bargeInLocalSpeechFrames,
            bargeInLocalVadSpeechFrames = bargeInLocalVadSpeechFrames,
            bargeInLocalMaxAmplitude = bargeInLocalMaxAmplitude,
            bargeInLocalRmsAmplitude = bargeInLocalRmsAmplitude,
            bargeInLocalActiveRatio = bargeInLocalActiveRatio
        )

        when (response) {
            is Resource.Success -> {
                // A response for a user turn that has since been superseded is dropped without
                // touching UI state; returning true keeps the caller from treating it as a
                // failure, and only the slow-turn request of that old generation is cleared.
                if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    val activeGeneration = activeUserTurnGeneration
                    Log.d(
                        "VoiceCallLoop",
                        "legacy turn ignored stale user generation=$userTurnGeneration current=$activeGeneration session=$sessionId"
                    )
                    clearPendingSlowTurnRequest(userTurnGeneration)
                    return true
                }
                // Only turns tied to a user generation opened the slow-turn mic, so only they
                // cancel it.
                userTurnGeneration?.let { cancelSlowTurnOpenMic() }
                val turn = response.data
                val roleAudio = turn.tts
                val mediaUrl = roleAudio.mediaUrl.resolveMoodlyMediaUrl().orEmpty()
                val roleText = roleAudio.text.trim()
                val turnStatus = turn.status
                val turnTtsStatus = roleAudio.status
                Log.d(
                    "VoiceCallLoop",
                    "legacy turn success status=$turnStatus ttsStatus=$turnTtsStatus media=${mediaUrl.isNotBlank()} textChars=${roleText.length}"
                )
                // The session check runs after the generation check, so a stale result is logged
                // as stale even when the call has also ended.
                if (shouldIgnoreTurnResult(sessionId)) {
                    Log.d("VoiceCallLoop", "legacy turn ignored because call is no longer active session=$sessionId")
                    return true
                }
                // An interrupt acknowledgement after an idle follow-up is not played; it ends like
                // an interrupt-only barge-in instead.
                if (shouldSuppressIdleInterruptAckPlayback(bargeIn, interruption, roleText)) {
                    Log.d(
                        "VoiceCallLoop",
                        "idle followup legacy interrupt ack playback suppressed textChars=${roleText.length} session=$sessionId"
                    )
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    finishInterruptOnlyBargeIn(interruption)
                    return true
                }
                // A success without role audio resumes listening instead of playing; a barge-in
                // turn goes through the interrupt-only follow-up rather than reopening capture.
                if (mediaUrl.isBlank()) {
                    Log.w("VoiceCallLoop", "legacy turn has no role audio textChars=${roleText.length}; resume listening session=$sessionId")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        Log.w("VoiceCallLoop", "legacy barge-in turn has no role audio; trigger interrupt-only followup session=$sessionId")
                        trackVoiceCallBargeIn("legacy_no_media", false, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isThinking = false,
                            isPreparingPlayback = false,
                            isSpeaking = false,
                            isTranscribing = false,
                            mockReply = roleText,
                            mockReplyMediaUrl = null,
                            userCaptureNonce = it.userCaptureNonce + 1,
                            assistantStreamDelta = ""
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "fail",
                            "fail_reason" to "no_media",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return false
                }

                // An accepted barge-in stops the interrupted playback before the new reply is
                // queued, and the pending interruption is cleared so it is not sent again with a
                // later turn.
                if (bargeIn) {
                    stopAssistantPlaybackForAcceptedBargeIn()
                    pendingBargeInInterruption = null
                    // Short pause after stopping the interrupted playback
                    delay(120L)
                }
                // The playback generation is advanced before the UI gets the new media URL, and
                // the assistant message is remembered so a later interruption can report what was
                // played.
                beginAssistantPlaybackGeneration()
                rememberAssistantPlayback(
                    turn.assistantMessageId,
                    roleText
                )
                _uiState.update {
                    it.copy(
                        isThinking = false,
                        isPreparingPlayback = true,
                        isSpeaking = false,
                        isTranscribing = false,
                        mockReply = roleText,
                        mockReplyMediaUrl = mediaUrl,
                        assistantPlaybackNonce = it.assistantPlaybackNonce + 1,
                        assistantStreamDelta = ""
                    )
                }
                trackVoiceCall(
                    "voice_call_turn_result",
                    mapOf(
                        "turn_type" to turnType,
                        "transport" to "legacy",
                        "result" to "success",
                        "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                        "has_audio_input" to hasAudioInput,
                        "barge_in" to bargeIn,
                        "assistant_message_id" to (turn.assistantMessageId ?: "")
                    )
                )
                return true
            }
            is Resource.Error -> {
                // Stale errors are dropped the same way as stale successes, so an old failure
                // never resets the current turn's UI.
                if (userTurnGeneration != null && !isCurrentUserTurnGeneration(userTurnGeneration)) {
                    val activeGeneration = activeUserTurnGeneration
                    Log.d(
                        "VoiceCallLoop",
                        "legacy turn error ignored stale user generation=$userTurnGeneration current=$activeGeneration session=$sessionId"
                    )
                    clearPendingSlowTurnRequest(userTurnGeneration)
                    return true
                }
                userTurnGeneration?.let { cancelSlowTurnOpenMic() }
                // Interrupt-only errors count as success: the server accepted the interruption
                // without producing a reply.
                if (response.throwable.isVoiceCallInterruptOnly()) {
                    Log.d("VoiceCallLoop", "legacy turn handled as interrupt-only")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        trackVoiceCallBargeIn("interrupt_only", true, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isThinking = false,
                            isPreparingPlayback = false,
                            isSpeaking = false,
                            isListening = false,
                            isTranscribing = false,
                            mockReplyMediaUrl = null,
                            assistantStreamDelta = ""
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "success",
                            "result_type" to "interrupt_only",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return true
                }
                // When ASR hears no speech, the capture is treated as noise; for a barge-in the
                // local speech measurements decide how the noise is handled.
                if (response.throwable.isVoiceCallNoSpeech()) {
                    Log.d("VoiceCallLoop", "legacy turn ignored because ASR detected no speech")
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        trackVoiceCallBargeIn("no_speech", false, interruption)
                        finishNoSpeechBargeInAsNoise(
                            reason = "legacy_asr_no_speech",
                            localSpeechMs = bargeInLocalSpeechMs,
                            localSpeechFrames = bargeInLocalSpeechFrames,
                            localVadSpeechFrames = bargeInLocalVadSpeechFrames
                        )
                        return true
                    }
                    // This path is reported as a failure but still returns true, so the caller
                    // does not retry or surface an error.
                    finishNoSpeechListenAsNoise("legacy_asr_no_speech")
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "fail",
                            "fail_reason" to "asr_no_speech",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return true
                }
                // Without TTS the text reply cannot be voiced, so capture is reopened through the
                // nonce instead of playback.
                if (response.throwable.isVoiceCallTtsUnavailable()) {
                    Log.w("VoiceCallLoop", "legacy turn TTS unavailable; resume capture session=$sessionId", response.throwable)
                    userTurnGeneration?.let { clearPendingSlowTurnRequest(it) }
                    if (bargeIn) {
                        trackVoiceCallBargeIn("tts_unavailable", false, interruption)
                        finishInterruptOnlyBargeIn(interruption)
                        return true
                    }
                    _uiState.update {
                        it.copy(
                            isThinking = false,
                            isPreparingPlayback = false,
                            isSpeaking = false,
                            isListening = false,
                            isTranscribing = false,
                            mockReplyMediaUrl = null,
                            userCaptureNonce = it.userCaptureNonce + 1,
                            assistantStreamDelta = ""
                        )
                    }
                    startIdleTurnTimerIfNeeded()
                    trackVoiceCall(
                        "voice_call_turn_result",
                        mapOf(
                            "turn_type" to turnType,
                            "transport" to "legacy",
                            "result" to "fail",
                            "fail_reason" to "tts_unavailable",
                            "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                            "has_audio_input" to hasAudioInput,
                            "barge_in" to bargeIn
                        )
                    )
                    return true
                }
                // Generic failures do not change UI state here and return false so the caller can
                // decide what to do next; a barge-in only drops its pending interruption.
                Log.w("VoiceCallLoop", "legacy turn failed message=${response.message}", response.throwable)
                if (bargeIn) {
                    pendingBargeInInterruption = null
                }
                trackVoiceCall(
                    "voice_call_turn_result",
                    mapOf(
                        "turn_type" to turnType,
                        "transport" to "legacy",
                        "result" to "fail",
                        "fail_reason" to "request_error",
                        "duration_ms" to (android.os.SystemClock.elapsedRealtime() - turnStartedAtMs),
                        "has_audio_input" to hasAudioInput,
                        "barge_in" to bargeIn
                    )
                )
            }
            // Loading is not expected as a final result and falls through to return false.
            Resource.Loading -> Unit
        }
        return false
    }
}
