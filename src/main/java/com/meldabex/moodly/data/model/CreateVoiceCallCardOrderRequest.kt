/*
 * Voice-call card order body, where the package ID and the pay channel both fall back to defaults.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateVoiceCallCardOrderRequest(
    @SerializedName("package_id") val packageId: String = "voice_call_minutes_20",
    @SerializedName("pay_channel") val payChannel: String = "alipay"
)
