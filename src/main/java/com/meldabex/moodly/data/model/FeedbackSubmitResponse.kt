/*
 * Server reply to a feedback submission. It maps snake_case JSON keys onto fields, and missing
 * strings default to empty, while the two message IDs default to null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class FeedbackSubmitResponse(
    @SerializedName("feedback_id")
    val feedbackId: String = "",
    @SerializedName("delivery_status")
    val deliveryStatus: String = "",
    @SerializedName("feishu_message_id")
    val feishuMessageId: String? = null,
    @SerializedName("feishu_image_message_id")
    val feishuImageMessageId: String? = null
)
