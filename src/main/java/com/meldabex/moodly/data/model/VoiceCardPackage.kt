/*
 * Describes one purchasable voice card bundle as parsed by Gson. Every parameter has a default, so
 * Kotlin generates a no-arg constructor and keys missing from the JSON keep their defaults.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCardPackage(
    @SerializedName("package_id")          val packageId: String = "",
    @SerializedName("voice_card_amount")   val voiceCardAmount: Int = 0,
    val price: Double = 0.0,
    @SerializedName("pay_channels")        val payChannels: List<String> = emptyList(),
    @SerializedName("apple_product_id")    val appleProductId: String? = null,
    val sort: Int = 0,
)
