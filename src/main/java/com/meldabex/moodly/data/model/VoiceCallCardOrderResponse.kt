/*
 * Maps a card-order JSON reply to Kotlin fields, using SerializedName to bind snake_case keys such
 * as order_id and pay_params.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so missing keys yield empty strings, zeros or null instead of
 * failing.
 */
data class VoiceCallCardOrderResponse(
    @SerializedName("order_id")
    val orderId: String = "",
    @SerializedName("package_id")
    val packageId: String = "",
    val minutes: Int = 0,
    val seconds: Int = 0,
    val price: Double = 0.0,
    @SerializedName("pay_channel")
    val payChannel: String = "",
    @SerializedName("pay_params")
    val payParams: String? = null,
    @SerializedName("expire_at")
    val expireAt: String? = null
)
