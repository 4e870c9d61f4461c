/*
 * Maps one in_use_characters entry of a voice detail response; only the avatar URL is nullable,
 * and other fields default to empty.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MyVoiceInUseCharacter(
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("character_id") val characterId: String = "",
    @SerializedName("character_name") val characterName: String = "",
    @SerializedName("character_avatar_url") val characterAvatarUrl: String? = null
)
