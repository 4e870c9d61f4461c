/*
 * Holds one voice entry decoded by Gson, whose SerializedName tags map snake_case JSON keys such
 * as preview_url and in_use_count onto camelCase properties.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; keys absent from the
 * JSON keep these defaults, such as an empty name or an inUseCount of 0.
 */
data class MyVoiceItem(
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
    @SerializedName("updated_at") val updatedAt: String? = null
)
