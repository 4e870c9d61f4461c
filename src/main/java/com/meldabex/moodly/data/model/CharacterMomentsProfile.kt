/*
 * Gson model of a character's profile, mapping snake_case JSON keys onto camelCase fields.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON keep these values.
 */
data class CharacterMomentsProfile(
    @SerializedName("character_id") val characterId: String = "",
    val name: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val bio: String = "",
    @SerializedName("moment_count") val momentCount: Int = 0
)
