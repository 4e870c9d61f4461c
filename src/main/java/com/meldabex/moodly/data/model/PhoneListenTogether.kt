package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 一起听页 */
data class PhoneListenTogether(
    @SerializedName("stats_segments") val statsSegments: List<PhoneSegment>? = null,
    val button: PhoneActionButton? = null,
)
