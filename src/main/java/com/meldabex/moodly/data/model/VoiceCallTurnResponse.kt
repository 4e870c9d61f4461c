/*
 * Models one voice call turn reply, read from JSON with snake_case keys.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only status and sessionId have no Kotlin default.
 */
data class VoiceCallTurnResponse(
    val status: String,
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("assistant_message_id")
    val assistantMessageId: String? = null,
    val tts: VoiceCallTurnTtsSummary = VoiceCallTurnTtsSummary(),
)
