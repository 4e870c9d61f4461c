/*
 * Gson maps this official account profile, reading snake_case keys through SerializedName. Fields
 * missing from the JSON keep their Kotlin defaults.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class OfficialAccountProfile(
    val uid: String = "",
    val nickname: String = "moodly小助手",
    @SerializedName("avatar_url") val avatarUrl: String = "",
    val bio: String = "",
    @SerializedName("is_official") val isOfficial: Boolean = true,
    val enabled: Boolean = false,
)
