/*
 * Gson-mapped session reply carrying identifiers, transport, expiry and second balance, plus
 * nested pipecat, billing and TTS details whose defaults are empty objects.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallMockSessionResponse(
    val status: String,
    val provider: String,
    val mode: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("chat_id") val chatId: String,
    @SerializedName("character_id") val characterId: String,
    val transport: String,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("balance_seconds") val balanceSeconds: Int = 0,
    val pipecat: VoiceCallPipecatInfo = VoiceCallPipecatInfo(),
    val billing: VoiceCallBillingInfo = VoiceCallBillingInfo(),
    val tts: VoiceCallTtsInfo = VoiceCallTtsInfo(),
)
