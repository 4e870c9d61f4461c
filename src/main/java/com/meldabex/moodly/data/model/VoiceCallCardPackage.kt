/*
 * Describes one voice call card package read from JSON, with its length, price, allowed pay
 * channels, tag display flags and a sort value.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and Gson leaves fields
 * missing from JSON at these values.
 */
data class VoiceCallCardPackage(
    @SerializedName("package_id") val packageId: String = "",
    val minutes: Int = 0,
    val seconds: Int = 0,
    val price: Double = 0.0,
    @SerializedName("pay_channels") val payChannels: List<String> = emptyList(),
    @SerializedName("apple_product_id") val appleProductId: String? = null,
    val tag: String? = null,
    @SerializedName("tag_visible") val tagVisible: Boolean = false,
    @SerializedName("is_popular") val isPopular: Boolean = false,
    val sort: Int = 0
)
