/*
 * Describes a profile edit; all four fields are nullable and default to null, so a request can
 * carry only the fields being changed.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    val nickname: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("status_text") val statusText: String? = null,
    val gender: String? = null
)
