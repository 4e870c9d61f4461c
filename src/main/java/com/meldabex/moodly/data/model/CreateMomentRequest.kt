/*
 * Request body for posting a moment, serialized with Gson so that the mention ID list uses a
 * snake_case key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateMomentRequest(
    val content: String,
    val images: List<String>,
    val visibility: MomentVisibility,
    @SerializedName("mention_character_ids") val mentionCharacterIds: List<String>
)
