/*
 * Comment body for a moment; replyToCommentId, sent as reply_to_comment_id, is optional and
 * defaults to null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateMomentCommentRequest(
    val content: String,
    @SerializedName("reply_to_comment_id")
    val replyToCommentId: String? = null,
)
