package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** Lock-screen payload. */
data class PhoneLockScreen(
    val mode: String = "none",
    @SerializedName("time_label") val timeLabel: String = "",
    @SerializedName("date_segments") val dateSegments: List<PhoneSegment>? = null,
    @SerializedName("owner_name") val ownerName: String = "",
    @SerializedName("wallpaper_url") val wallpaperUrl: String? = null,
)
