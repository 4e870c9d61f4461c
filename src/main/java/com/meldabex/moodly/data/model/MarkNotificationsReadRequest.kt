/*
 * Request body listing notification ids, sent under the notification_ids key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MarkNotificationsReadRequest(
    @SerializedName("notification_ids") val notificationIds: List<String> = emptyList()
)
