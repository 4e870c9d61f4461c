/*
 * Request body to open a chat with a character; youthMode defaults to false.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateChatRequest(
    @SerializedName("character_id") val characterId: String,
    @SerializedName("youth_mode") val youthMode: Boolean = false
)
