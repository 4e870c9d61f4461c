/*
 * Gson model of one companion, mapping character_id and avatar_url to camelCase; only avatarUrl
 * may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class MomentCompanion(
    @SerializedName("character_id") val characterId: String = "",
    val name: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val initial: String = ""
)
