/*
 * Gson model of a share card that carries a QR code URL and a redemption code, both empty by
 * default.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CharacterShareCard(
    @SerializedName("qr_code_url") val qrCodeUrl: String = "",
    @SerializedName("redemption_code") val redemptionCode: String = ""
)
