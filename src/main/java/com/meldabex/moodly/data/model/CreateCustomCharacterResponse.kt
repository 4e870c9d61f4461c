/*
 * Gson model for the reply to a custom character creation, with snake_case JSON keys mapped
 * through @SerializedName.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * characterUid, name, gender and avatarUrl have no default; the other text fields default to empty
 * strings, tags to an empty list, and speechStyle and replyMode to null.
 */
data class CreateCustomCharacterResponse(
    @SerializedName("character_uid")
    val characterUid: String,
    val name: String,
    val gender: String,
    @SerializedName("avatar_url")
    val avatarUrl: String,
    val description: String = "",
    val tags: List<String> = emptyList(),
    val category: String = "",
    @SerializedName("chat_id")
    val chatId: String = "",
    @SerializedName("chat_background")
    val chatBackground: String = "",
    @SerializedName("speech_style")
    val speechStyle: String? = null,
    @SerializedName("reply_mode")
    val replyMode: String? = null,
)
