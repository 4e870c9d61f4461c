package com.meldabex.moodly.data.model

/** Whether any chat has unread messages. */
data class UnreadExistsResponse(
    val exists: Boolean = false
)
