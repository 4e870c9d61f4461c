/*
 * Holds one voice's details as read from JSON by Gson, mapping snake_case keys to camelCase
 * properties through @SerializedName, including a nested list of the characters using the voice.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and keys missing from the
 * JSON keep these defaults.
 */
data class MyVoiceDetailResponse(
    val id: String = "",
    val name: String = "",
    val gender: String? = null,
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("is_vip_only") val isVipOnly: Boolean = false,
    val type: String = "",
    @SerializedName("owner_user_id") val ownerUserId: String? = null,
    val provider: String? = null,
    @SerializedName("provider_voice_id") val providerVoiceId: String? = null,
    @SerializedName("provider_speaker_id") val providerSpeakerId: String? = null,
    @SerializedName("sample_text") val sampleText: String? = null,
    val status: String = "",
    @SerializedName("in_use_count") val inUseCount: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("in_use_characters") val inUseCharacters: List<MyVoiceInUseCharacter> = emptyList()
)
