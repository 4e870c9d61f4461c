/*
 * Groups calls under one day label; calls default to an empty list.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneCallSection(
    @SerializedName("day_label") val dayLabel: String = "",
    val calls: List<PhoneCall> = emptyList(),
)
