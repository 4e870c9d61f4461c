/*
 * Gson-mapped request body for a session; transport and platform default when the caller omits
 * them.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallMockSessionRequest(
    val transport: String = "small_webrtc",
    @SerializedName("client_platform") val clientPlatform: String = "android",
    @SerializedName("client_version") val clientVersion: String? = null,
)
