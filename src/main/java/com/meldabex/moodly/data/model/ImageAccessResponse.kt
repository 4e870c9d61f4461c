/*
 * Carries the result of an image access request, with snake_case JSON keys mapped through
 * SerializedName.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * imageUrl may be null, so callers need a path for a response without a URL.
 */
data class ImageAccessResponse(
    val status: String,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    val balance: Int = 0,
    val cost: Int = 100,
    @SerializedName("view_mode")
    val viewMode: String = "ask_first_time",
    @SerializedName("free_used_count")
    val freeUsedCount: Int = 0,
    @SerializedName("auto_consumed_notice_visible")
    val autoConsumedNoticeVisible: Boolean = false
)
