/*
 * Points a notification at a moment by id, with a content snippet and optional first image URL.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentNotificationMomentRef(
    @SerializedName("moment_id") val momentId: String = "",
    @SerializedName("content_snippet") val contentSnippet: String = "",
    @SerializedName("first_image_url") val firstImageUrl: String? = null
)
