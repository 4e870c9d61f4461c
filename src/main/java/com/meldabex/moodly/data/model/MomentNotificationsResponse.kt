/*
 * One page of notifications; hasMore comes from has_more and defaults to false.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentNotificationsResponse(
    val items: List<MomentNotification> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false
)
