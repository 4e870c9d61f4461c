package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 语音卡订单状态。 */
data class VoiceCardOrderStatusResponse(
    @SerializedName("order_id") val orderId: String = "",
    val status: String = "",
    @SerializedName("voice_cards_credited") val voiceCardsCredited: Int = 0,
    @SerializedName("new_voice_card_balance") val newVoiceCardBalance: Int = 0,
    @SerializedName("paid_at") val paidAt: String? = null,
)
