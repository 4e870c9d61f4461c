/*
 * Models one notification: an actor, an optional referenced moment and comment text, a read flag,
 * and createdAt kept as a raw string.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** One entry of [MomentNotificationsResponse.items]. */
data class MomentNotification(
    @SerializedName("notification_id") val notificationId: String = "",
    val kind: String = "",
    val actor: MomentActor = MomentActor(),
    val moment: MomentNotificationMomentRef? = null,
    @SerializedName("comment_content") val commentContent: String? = null,
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = ""
) {
    /**
     * kind is a plain String, so values other than these three still parse.
     */
    companion object {
        const val KIND_LIKE = "like"
        const val KIND_COMMENT = "comment"
        const val KIND_REPLY = "reply"
    }
}
