package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 对话的单条消息。 */
data class PhoneChatMessage(
    val from: String = "",
    val text: String = "",
    @SerializedName("time_label") val timeLabel: String? = null,
)
