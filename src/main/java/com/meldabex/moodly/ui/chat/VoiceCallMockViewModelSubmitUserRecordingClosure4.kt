/*
 * Runs as a suspend function on a coroutine scope and holds the turn metadata captured when the
 * user's recording was submitted. Invoke encodes the file, then takes one of three exits. If the
 * encoding is empty, it sends an analytics event, resets capture state with a new nonce and
 * restarts the idle timer. If the session should be ignored, it does a quieter reset. Otherwise it
 * builds a PendingVoiceCallTurnRequest and hands it to the model. The shared state it touches is
 * the model's _uiState and pendingBargeInInterruption.
 */
package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import java.io.File

/**
 * Encodes a finished user recording, deletes the file and hands the audio to the
 * pending turn pipeline, or resets the capture state when it can't be used.
 */
internal class VoiceCallMockViewModelSubmitUserRecordingClosure4(
    private val file: File,
    private val model: VoiceCallMockViewModel,
    private val submitStartedAtMs: Long,
    private val effectiveWasBargeIn: Boolean,
    private val userTurnGeneration: Int,
    private val wasBargeIn: Boolean,
    private val sessionId: String,
    private val mimeType: String,
    private val durationSeconds: Double,
    private val clientMessageId: String,
    private val interruption: VoiceCallInterruptionSnapshot,
    private val bargeInStrongShort: Boolean?,
    private val localSpeechMs: Int?,
    private val localSpeechFrames: Int?,
    private val localVadSpeechFrames: Int?,
    private val localMaxAmplitude: Int?,
    private val localRmsAmplitude: Double?,
    private val localActiveRatio: Double?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Encoding is timed on its own, apart from submitStartedAtMs, so the log below can report
        // encodeMs next to the total elapsed time since the submit began.
        val encodeStartedAtMs = SystemClock.elapsedRealtime()
        val audioBase64 = encodeRecordingBase64(file)
        val encodeMs = SystemClock.elapsedRealtime() - encodeStartedAtMs
        // The file is deleted before the result is checked, so it is gone on every exit path.
        // runCatching keeps any exception from delete from ending the submission.
        runCatching { file.delete() }
        // A null result and a blank string both count as an encoding failure.
        if (audioBase64.isNullOrBlank()) {
            Log.d("VoiceCallLoop", "submit recording encode empty")
            // duration_ms is measured from submitStartedAtMs, so it covers the whole submission up
            // to this point, not just the encoding.
            model.trackVoiceCall(
                "voice_call_turn_result",
                mapOf(
                    "turn_type" to "user_audio",
                    "result" to "fail",
                    "fail_reason" to "audio_encode_empty",
                    "duration_ms" to (SystemClock.elapsedRealtime() - submitStartedAtMs),
                    "barge_in" to effectiveWasBargeIn,
                ),
            )
            // The slow-turn open mic is cancelled only when userTurnGeneration still matches the
            // model's current generation. Otherwise that state is left untouched.
            if (model.isCurrentUserTurnGeneration(userTurnGeneration)) {
                model.cancelSlowTurnOpenMic()
            }
            // The pending barge-in interruption is cleared only when this turn counted as an
            // effective barge-in.
            if (effectiveWasBargeIn) {
                model.pendingBargeInInterruption = null
            }
            // Bumping userCaptureNonce (for example 4 becomes 5) gives the state a new capture
            // value, which the stale-session reset below does not do.
            model._uiState.update { state ->
                state.copy(
                    isUserTurnSubmitting = false,
                    isUserSpeechDetected = false,
                    userCaptureNonce = state.userCaptureNonce + 1,
                )
            }
            // Only the encode-failure exit restarts the idle turn timer.
            model.startIdleTurnTimerIfNeeded()
            return
        }
        // Both barge-in flags are logged because they can differ. Only effectiveWasBargeIn is sent
        // onward.
        Log.d(
            "VoiceCallLoop",
            "submit recording encoded b64Chars=${audioBase64.length} encodeMs=$encodeMs " +
                "elapsedMs=${SystemClock.elapsedRealtime() - submitStartedAtMs} bargeIn=$wasBargeIn " +
                "effectiveBargeIn=$effectiveWasBargeIn",
        )
        // The check runs after encoding, so a session that stopped counting during the encode is
        // still caught. This exit sends no analytics event, does not bump the nonce and does not
        // restart the idle timer.
        if (model.shouldIgnoreTurnResult(sessionId)) {
            Log.d(
                "VoiceCallLoop",
                "submit recording ignored because call is no longer active session=$sessionId",
            )
            if (model.isCurrentUserTurnGeneration(userTurnGeneration)) {
                model.cancelSlowTurnOpenMic()
            }
            if (effectiveWasBargeIn) {
                model.pendingBargeInInterruption = null
            }
            model._uiState.update {
                it.copy(
                    isUserTurnSubmitting = false,
                    isUserSpeechDetected = false,
                )
            }
            return
        }
        // The request's wasBargeIn field takes the effective flag, not the raw one. The local
        // speech metrics pass through unchanged and may each be null.
        model.executePendingVoiceCallTurnRequest(
            PendingVoiceCallTurnRequest(
                sessionId = sessionId,
                audioB64 = audioBase64,
                mimeType = mimeType,
                durationSeconds = durationSeconds,
                clientMessageId = clientMessageId,
                wasBargeIn = effectiveWasBargeIn,
                interruption = interruption,
                userTurnGeneration = userTurnGeneration,
                bargeInStrongShort = bargeInStrongShort,
                localSpeechMs = localSpeechMs,
                localSpeechFrames = localSpeechFrames,
                localVadSpeechFrames = localVadSpeechFrames,
                localMaxAmplitude = localMaxAmplitude,
                localRmsAmplitude = localRmsAmplitude,
                localActiveRatio = localActiveRatio,
            ),
        )
    }
}
