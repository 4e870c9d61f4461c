/*
 * Gson-mapped TTS details: a status string, optional provider and speaker id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallTtsInfo(
    val status: String = "",
    val provider: String? = null,
    @SerializedName("speaker_id") val speakerId: String? = null,
)
