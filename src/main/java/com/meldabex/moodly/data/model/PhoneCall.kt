/*
 * Describes one call entry; snake_case JSON keys map to camelCase properties.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Direction defaults to "out", and every other string defaults to empty.
 */
data class PhoneCall(
    val name: String = "",
    @SerializedName("name_accent") val nameAccent: Boolean = false,
    val direction: String = "out",
    @SerializedName("sub_label") val subLabel: String = "",
    @SerializedName("time_label") val timeLabel: String = "",
)
