/*
 * Voice card order body, where callers passing nothing get the default package and alipay.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateVoiceCardOrderRequest(
    @SerializedName("package_id") val packageId: String = "voice_card_1",
    @SerializedName("pay_channel") val payChannel: String = "alipay"
)
