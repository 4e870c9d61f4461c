package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 语音卡下单返回。 */
data class VoiceCardOrderResponse(
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("package_id") val packageId: String = "",
    @SerializedName("voice_card_amount") val voiceCardAmount: Int = 0,
    val price: Double = 0.0,
    @SerializedName("pay_channel") val payChannel: String = "",
    @SerializedName("pay_params") val payParams: String? = null,
    @SerializedName("expire_at") val expireAt: String? = null,
)
