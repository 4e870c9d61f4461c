/*
 * Holds the tts summary nested in a voice call turn reply, keyed by snake_case JSON names.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * All defaults let VoiceCallTurnResponse build an empty summary with no arguments.
 */
data class VoiceCallTurnTtsSummary(
    val status: String = "",
    val text: String = "",
    @SerializedName("media_url")
    val mediaUrl: String? = null,
    @SerializedName("mime_type")
    val mimeType: String? = null,
    val provider: String? = null,
    @SerializedName("speaker_id")
    val speakerId: String? = null,
    @SerializedName("resource_id")
    val resourceId: String? = null,
    val error: String? = null,
)
