package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 删除 MY VOICE 的响应。 */
data class DeleteMyVoiceResponse(
    val deleted: Boolean = false,
    val blocked: Boolean = false,
    val sheet: String? = null,
    val reason: String? = null,
    @SerializedName("in_use_characters") val inUseCharacters: List<MyVoiceInUseCharacter> = emptyList(),
)
