/*
 * Holds the server's reply about a voice call card order: its status, the seconds credited, the
 * new seconds balance and an optional payment time.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallCardOrderStatusResponse(
    @SerializedName("order_id") val orderId: String = "",
    val status: String = "",
    @SerializedName("voice_call_seconds_credited") val voiceCallSecondsCredited: Int = 0,
    @SerializedName("new_voice_call_seconds_balance") val newVoiceCallSecondsBalance: Int = 0,
    @SerializedName("paid_at") val paidAt: String? = null
)
