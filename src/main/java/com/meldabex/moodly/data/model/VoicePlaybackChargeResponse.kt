/*
 * Gson maps the reply to a voice playback charge: whether it charged, the cost and balance, and
 * the media to play.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep these defaults, so status reads "charged" and cost 2 even while
 * charged stays false.
 */
data class VoicePlaybackChargeResponse(
    val status: String = "charged",
    @SerializedName("playback_id") val playbackId: String? = null,
    val cost: Int = 2,
    val balance: Int = 0,
    val charged: Boolean = false,
    val whitelisted: Boolean = false,
    @SerializedName("media_url") val mediaUrl: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null,
    @SerializedName(value = "duration", alternate = ["audio_duration_seconds"]) val audioDurationSeconds: Double? = null,
)
