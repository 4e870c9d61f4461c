/*
 * Redeem result read by Gson, where every field is optional and nullable, and the character id and
 * avatar also accept alternate JSON keys.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RedeemCharacterResponse(
    val message: String? = null,
    @SerializedName("reward_candy") val rewardCandy: Int? = null,
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("character_uid", alternate = ["character_id"]) val characterUid: String? = null,
    @SerializedName("character_name") val characterName: String? = null,
    @SerializedName("character_avatar", alternate = ["avatar_url"]) val characterAvatar: String? = null,
)
