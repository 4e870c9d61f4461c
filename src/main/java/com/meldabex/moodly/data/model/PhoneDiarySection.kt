package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 一个日期分组。 */
data class PhoneDiarySection(
    @SerializedName("day_label") val dayLabel: String = "",
    val entries: List<PhoneDiaryEntry> = emptyList(),
)
