/*
 * Gson-mapped Pipecat connection details; both URLs default to empty strings, while runner mode
 * and signaling owner may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallPipecatInfo(
    @SerializedName("runner_mode") val runnerMode: String? = null,
    @SerializedName("base_url") val baseUrl: String = "",
    @SerializedName("client_url") val clientUrl: String = "",
    @SerializedName("signaling_owner") val signalingOwner: String? = null,
)
