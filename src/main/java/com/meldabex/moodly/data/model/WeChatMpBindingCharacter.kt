/*
 * Holds the character nested in a WeChat MP binding: its id, name and avatar URL, mapped by Gson
 * from snake_case keys.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class WeChatMpBindingCharacter(
    @SerializedName("character_id") val characterId: String,
    val name: String,
    @SerializedName("avatar_url") val avatarUrl: String
)
