/*
 * Mark-read result with an ok flag and the returned unread count.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MarkNotificationsReadResponse(
    val ok: Boolean = false,
    @SerializedName("unread_count") val unreadCount: Int = 0
)
