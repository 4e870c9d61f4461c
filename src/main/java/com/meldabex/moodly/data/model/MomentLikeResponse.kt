/*
 * Holds ok, likeCount and likedByMe, read from like_count and liked_by_me; each defaults to false
 * or zero.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentLikeResponse(
    val ok: Boolean = false,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("liked_by_me") val likedByMe: Boolean = false
)
