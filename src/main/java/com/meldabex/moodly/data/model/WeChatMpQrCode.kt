package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * QR code for binding the official account; activationId is what the status poll asks about.
 */
data class WeChatMpQrCode(
    val url: String = "",
    @SerializedName("activation_id") val activationId: String? = null
)
