/*
 * Gson-mapped settings for custom roles: default avatar choices, gender and speech style options,
 * and role defaults.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CustomRoleConfig(
    @SerializedName("default_avatars")
    val defaultAvatars: List<CustomRoleDefaultAvatar>,
    val genders: List<String> = emptyList(),
    @SerializedName("speech_styles")
    val speechStyles: List<String>,
    val defaults: CustomRoleConfigDefaults,
)
