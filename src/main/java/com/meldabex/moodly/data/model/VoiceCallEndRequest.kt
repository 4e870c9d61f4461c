/*
 * Request body for ending a voice call; the end reason defaults to completed and the error code is
 * optional.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallEndRequest(
    @SerializedName("end_reason") val endReason: String = "completed",
    @SerializedName("error_code") val errorCode: String? = null
)
