/*
 * Holds a WeChat MP QR code connection status that Gson maps from snake_case keys. Every field has
 * a default, so when the JSON leaves a field out, connected is false and each other field is null.
 * The status and raw_status keys are kept as separate fields.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class WeChatMpQrCodeStatus(
    val channel: String? = null,
    @SerializedName("activation_id") val activationId: String? = null,
    val connected: Boolean = false,
    val status: String? = null,
    @SerializedName("raw_status") val rawStatus: String? = null,
    val message: String? = null,
    @SerializedName("open_id") val openId: String? = null,
    @SerializedName("account_id") val accountId: String? = null,
    @SerializedName("base_url") val baseUrl: String? = null,
    @SerializedName("bind_character_id") val bindCharacterId: String? = null
)
