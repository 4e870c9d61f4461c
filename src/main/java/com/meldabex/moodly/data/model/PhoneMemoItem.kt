package com.meldabex.moodly.data.model

/** 便签里的一条记录：段链 + 置顶标记 */
data class PhoneMemoItem(
    val pin: Boolean = false,
    val segments: List<PhoneSegment> = emptyList(),
)
