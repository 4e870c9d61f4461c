/*
 * Gson reads a selectable voice, taking its id and avatar from any of several JSON keys, and works
 * out whether it is cloned and which avatar a preset shows.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceOption(
    @SerializedName(value = "id", alternate = ["voice_id"]) val id: String = "",
    val name: String = "",
    val gender: String? = null,
    @SerializedName("preview_url") val previewUrl: String? = null,
    val type: String? = null,
    @SerializedName("sample_text") val sampleText: String? = null,
    @SerializedName("avatar_url", alternate = ["avatar", "image_url", "icon_url"]) val avatarUrl: String? = null,
) {
    /**
     * A null type gives false.
     */
    val isClonedVoice: Boolean
        get() = type.equals("cloned", ignoreCase = true)

    /**
     * For example, " a.png " on a preset gives "a.png", while a blank value or a cloned voice
     * gives null.
     */
    val presetAvatarUrl: String?
        get() = avatarUrl?.trim()?.takeIf { it.isNotBlank() && !isClonedVoice }
}
