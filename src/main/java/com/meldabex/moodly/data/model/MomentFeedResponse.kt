/*
 * One page of moments; hasMore, read from has_more, defaults to false.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentFeedResponse(
    val items: List<Moment> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false
)
