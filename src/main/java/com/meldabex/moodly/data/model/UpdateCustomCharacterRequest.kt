/*
 * Describes a partial edit of a custom character as a JSON body, with Gson mapping each camelCase
 * property to the snake_case key named in its annotation.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a caller can name only what it changes, e.g.
 * UpdateCustomCharacterRequest(age = 20).
 */
data class UpdateCustomCharacterRequest(
    val name: String? = null,
    val gender: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val age: Int? = null,
    val description: String? = null,
    @SerializedName("speech_style") val speechStyle: String? = null,
    @SerializedName("relationship_stance") val relationshipStance: String? = null,
    @SerializedName("relationship_state_summary") val relationshipStateSummary: String? = null,
    @SerializedName("reply_mode") val replyMode: String? = null,
    @SerializedName("voice_id") val voiceId: String? = null,
    @SerializedName("voice_frequency") val voiceFrequency: String? = null,
    val timezone: String? = null
)
