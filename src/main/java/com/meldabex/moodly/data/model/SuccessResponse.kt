/*
 * Reads a boolean outcome from either an "ok" or a "success" key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class SuccessResponse(
    @SerializedName(value = "ok", alternate = ["success"])
    val success: Boolean
)
