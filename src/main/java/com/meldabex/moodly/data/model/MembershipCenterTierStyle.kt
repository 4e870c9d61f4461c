/*
 * Holds a membership tier's style strings, filled by Gson from snake_case JSON keys such as
 * gradient_start.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each property defaults to null, so a key missing from the JSON leaves it null.
 */
data class MembershipCenterTierStyle(
    @SerializedName("gradient_start") val gradientStart: String? = null,
    @SerializedName("gradient_end") val gradientEnd: String? = null,
    val accent: String? = null,
    @SerializedName("selected_card_background") val selectedCardBackground: String? = null,
    @SerializedName("value_bar") val valueBar: String? = null
)
