/*
 * Holds the JSON body for one voice-call turn as a Gson-mapped data class. Its properties carry
 * spoken text, audio given as a URL or inline base64 string, details of an interrupted assistant
 * reply, and local audio-measurement counters. Every property is nullable and defaults to null, so
 * callers pass named arguments only for the values they have.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Annotated properties are written under the snake_case key given in SerializedName, while text,
 * transcript and duration use their Kotlin names as keys. Renaming one of those three therefore
 * changes the JSON it produces. As a data class, copy can build a variant of an existing request.
 */
data class VoiceCallTurnRequest(
    val text: String? = null,
    val transcript: String? = null,
    @SerializedName("asr_text")
    val asrText: String? = null,
    @SerializedName("asr_confidence")
    val asrConfidence: Double? = null,
    @SerializedName("media_url")
    val mediaUrl: String? = null,
    @SerializedName("audio_url")
    val audioUrl: String? = null,
    @SerializedName("audio_b64")
    val audioB64: String? = null,
    @SerializedName("mime_type")
    val mimeType: String? = null,
    @SerializedName("audio_mime_type")
    val audioMimeType: String? = null,
    val duration: Double? = null,
    @SerializedName("audio_duration_seconds")
    val audioDurationSeconds: Double? = null,
    @SerializedName("client_message_id")
    val clientMessageId: String? = null,
    @SerializedName("interrupted_assistant_message_id")
    val interruptedAssistantMessageId: String? = null,
    @SerializedName("interrupted_played_text")
    val interruptedPlayedText: String? = null,
    @SerializedName("interrupted_played_char_count")
    val interruptedPlayedCharCount: Int? = null,
    @SerializedName("interrupted_played_segment_count")
    val interruptedPlayedSegmentCount: Int? = null,
    @SerializedName("barge_in_confirmed")
    val bargeInConfirmed: Boolean? = null,
    @SerializedName("barge_in_strong_short")
    val bargeInStrongShort: Boolean? = null,
    @SerializedName("local_speech_ms")
    val localSpeechMs: Int? = null,
    @SerializedName("local_speech_frames")
    val localSpeechFrames: Int? = null,
    @SerializedName("local_vad_speech_frames")
    val localVadSpeechFrames: Int? = null,
    @SerializedName("local_max_amplitude")
    val localMaxAmplitude: Int? = null,
    @SerializedName("local_rms_amplitude")
    val localRmsAmplitude: Double? = null,
    @SerializedName("local_active_ratio")
    val localActiveRatio: Double? = null,
    @SerializedName("client_version")
    val clientVersion: String? = null,
    @SerializedName("audio_delivery")
    val audioDelivery: String? = null,
)
