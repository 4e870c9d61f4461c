package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 音乐评论 payload */
data class PhoneMusicComment(
    @SerializedName("song_label") val songLabel: String = "",
    @SerializedName("text_segments") val textSegments: List<PhoneSegment> = emptyList(),
    @SerializedName("time_label") val timeLabel: String = "",
)
