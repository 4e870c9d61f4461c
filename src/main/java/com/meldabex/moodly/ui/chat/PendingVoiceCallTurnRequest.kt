/*
 * Holds one pending voice-call user turn as an immutable value: its content, identifiers, barge-in
 * details and local speech measurements.
 */
package com.meldabex.moodly.ui.chat

/**
 * Text and audio are both optional, and nothing here requires either one. retryCount starts at 0,
 * and each local measurement defaults to null.
 */
internal data class PendingVoiceCallTurnRequest(
    val sessionId: String,
    val text: String? = null,
    val audioB64: String? = null,
    val mimeType: String? = null,
    val durationSeconds: Double? = null,
    val clientMessageId: String,
    val wasBargeIn: Boolean,
    val interruption: VoiceCallInterruptionSnapshot?,
    val userTurnGeneration: Int,
    val retryCount: Int = 0,
    val bargeInStrongShort: Boolean? = null,
    val localSpeechMs: Int? = null,
    val localSpeechFrames: Int? = null,
    val localVadSpeechFrames: Int? = null,
    val localMaxAmplitude: Int? = null,
    val localRmsAmplitude: Double? = null,
    val localActiveRatio: Double? = null,
)
