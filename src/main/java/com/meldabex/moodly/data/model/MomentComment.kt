/*
 * Gson-mapped comment on a moment, holding its actor, text and timestamp string; replyTo stays
 * null unless the JSON supplies reply_to.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentComment(
    @SerializedName("comment_id") val commentId: String = "",
    val actor: MomentActor = MomentActor(),
    val content: String = "",
    @SerializedName("reply_to") val replyTo: MomentCommentReplyTo? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
