/*
 * Request body for creating a custom character, serialized with Gson; @SerializedName maps the
 * camelCase properties to their snake_case JSON keys.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only gender, name and description must be given; every other property is nullable and defaults
 * to null, so callers can leave it out.
 */
data class CreateCustomCharacterRequest(
    val gender: String,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,
    val name: String,
    val age: Int? = null,
    val description: String,
    @SerializedName("speech_style")
    val speechStyle: String? = null,
    @SerializedName("relationship_stance")
    val relationshipStance: String? = null,
    @SerializedName("relationship_state_summary")
    val relationshipStateSummary: String? = null,
    @SerializedName("reply_mode")
    val replyMode: String? = null,
    @SerializedName("chat_background")
    val chatBackground: String? = null,
    @SerializedName("voice_id")
    val voiceId: String? = null,
    @SerializedName("voice_frequency")
    val voiceFrequency: String? = null,
    val timezone: String? = null,
)
