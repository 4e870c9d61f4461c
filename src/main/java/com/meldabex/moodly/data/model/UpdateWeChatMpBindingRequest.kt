/*
 * Carries one required character id, sent as the JSON key bind_character_id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class UpdateWeChatMpBindingRequest(
    @SerializedName("bind_character_id") val bindCharacterId: String
)
