/*
 * Gson-mapped request body carrying a call stage and optional client version.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallIdleTurnRequest(
    val stage: String,
    @SerializedName("client_version") val clientVersion: String? = null,
)
