/*
 * Carries a generate reply: the text or its fallback, a status, and optional ids, billing and
 * message data.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * status defaults to fallback, so an instance built without it reads as fallback.
 */
data class InnerOSGenerateResponse(
    @SerializedName("conversation_id")
    val conversationId: String? = null,
    @SerializedName("round_id")
    val roundId: String? = null,
    @SerializedName("message_id")
    val messageId: String = "",
    @SerializedName("inner_os")
    val innerOS: String? = null,
    val status: String = "fallback",
    @SerializedName("fallback_text")
    val fallbackText: String? = null,
    val cached: Boolean = false,
    val balance: Int? = null,
    val cost: Int? = null,
    val message: Message? = null
)
