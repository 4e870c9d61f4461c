/*
 * Holds two badge counts, with JSON key door_total mapped to doorTotal.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneBadges(
    val self: Int = 0,
    @SerializedName("door_total") val doorTotal: Int = 0,
)
