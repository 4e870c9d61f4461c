/*
 * Builds the request body for a generate call, sent with snake_case keys.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so an empty instance is valid.
 */
data class InnerOSGenerateRequest(
    // Optional current-round context.
    @SerializedName("current_user_message")
    val currentUserMessage: String? = null,
    @SerializedName("current_assistant_reply")
    val currentAssistantReply: String? = null
)
