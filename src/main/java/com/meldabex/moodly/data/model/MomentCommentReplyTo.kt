/*
 * Gson-mapped reference to the comment being answered: its id, actor type and name.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentCommentReplyTo(
    @SerializedName("comment_id") val commentId: String = "",
    @SerializedName("actor_type") val actorType: String = "",
    val name: String = ""
)
