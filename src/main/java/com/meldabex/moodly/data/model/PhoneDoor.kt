package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 入口状态：是否可见、角标数、是否抖动及提示文本。 */
data class PhoneDoor(
    val visible: Boolean = false,
    val badge: Int = 0,
    val shake: Boolean = false,
    @SerializedName("tooltip_segments") val tooltipSegments: List<PhoneSegment>? = null,
)
