/*
 * Holds a regenerate-message reply for Gson mapping; the user message is read from the key
 * "user_message" or its alternate "message", and decision is optional.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RegenerateMessageResponse(
    @SerializedName(value = "user_message", alternate = ["message"])
    val userMessage: Message,
    @SerializedName("assistant_messages")
    val assistantMessages: List<Message> = emptyList(),
    @SerializedName("deleted_message_ids")
    val deletedMessageIds: List<String> = emptyList(),
    val decision: SendMessageDecision? = null,
)
