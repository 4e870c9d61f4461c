/*
 * Character fields carried as JSON through Gson, where SerializedName maps the snake_case keys
 * onto camelCase properties.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * When built in Kotlin, canEditCore defaults to false, avatarUrl and description to empty text,
 * and the other optional fields to null.
 */
data class EditableCharacterDraft(
    @SerializedName("character_uid")
    val characterUid: String,
    val name: String,
    val gender: String,
    val age: Int? = null,
    @SerializedName("avatar_url")
    val avatarUrl: String = "",
    val description: String = "",
    @SerializedName("speech_style")
    val speechStyle: String? = null,
    @SerializedName("relationship_stance")
    val relationshipStance: String? = null,
    @SerializedName("relationship_state_summary")
    val relationshipStateSummary: String? = null,
    @SerializedName("reply_mode")
    val replyMode: String? = null,
    @SerializedName("voice_id")
    val voiceId: String? = null,
    @SerializedName("voice_frequency")
    val voiceFrequency: String? = null,
    @SerializedName("can_edit_core")
    val canEditCore: Boolean = false,
)
