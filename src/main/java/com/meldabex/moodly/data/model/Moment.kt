/*
 * Gson-mapped post carrying its author, text, image strings, visibility, mentions, like and
 * comment counts, and embedded likers and comments. Every parameter has a default, so Kotlin emits
 * a no-argument constructor and keys absent from the JSON keep those defaults.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class Moment(
    @SerializedName("moment_id") val momentId: String = "",
    val author: MomentActor = MomentActor(),
    val content: String = "",
    val images: List<String> = emptyList(),
    val visibility: MomentVisibility = MomentVisibility(),
    val mentions: List<MomentMention> = emptyList(),
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("comment_count") val commentCount: Int = 0,
    @SerializedName("liked_by_me") val likedByMe: Boolean = false,
    val likes: List<MomentActor> = emptyList(),
    val comments: List<MomentComment> = emptyList(),
    @SerializedName("comments_truncated") val commentsTruncated: Boolean = false,
    @SerializedName("created_at") val createdAt: String = ""
)
