package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** A character @tagged in a moment. */
data class MomentMention(
    @SerializedName("character_id") val characterId: String = "",
    val name: String = ""
)
