/*
 * Request body carrying an optional selected image-access mode string.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class ImageAccessRequest(
    @SerializedName("selected_mode")
    val selectedMode: String? = null
)
