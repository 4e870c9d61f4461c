/*
 * Reply to chat creation; Gson reads the chat and character IDs under either their primary or
 * alternate JSON key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * assistantMessages holds any Message replies sent back with the new chat.
 */
data class CreateChatResponse(
    @SerializedName(value = "id", alternate = ["chat_id"]) val chatId: String,
    @SerializedName(value = "character_id", alternate = ["character_uid"]) val characterUid: String,
    val initiated: Boolean = false,
    val reason: String = "",
    @SerializedName("assistant_messages") val assistantMessages: List<Message> = emptyList()
)
