/*
 * Holds the request body that sends an encoded audio clip, its MIME type and duration for barge-in
 * voiceprint checking.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * audioMimeType and audioDurationSeconds copy mimeType and duration by default, so each value goes
 * out under two JSON keys; stage defaults to barge_in.
 */
data class VoiceCallBargeInVoiceprintVerifyRequest(
    @SerializedName("audio_b64")
    val audioB64: String,
    @SerializedName("mime_type")
    val mimeType: String,
    @SerializedName("audio_mime_type")
    val audioMimeType: String = mimeType,
    val duration: Double,
    @SerializedName("audio_duration_seconds")
    val audioDurationSeconds: Double = duration,
    val stage: String = "barge_in",
    @SerializedName("client_version")
    val clientVersion: String? = null
)
