/*
 * Holds the voice playback refund reply that Gson reads from snake_case keys. Every field has a
 * default, so missing keys leave status "not_charged" and the amounts zero.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoicePlaybackRefundResponse(
    val status: String = "not_charged",
    @SerializedName("playback_id") val playbackId: String = "",
    @SerializedName("refund_amount") val refundAmount: Int = 0,
    val balance: Int = 0
)
