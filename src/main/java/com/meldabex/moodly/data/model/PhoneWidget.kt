/*
 * Widget holding optional status segments read from the status_segments key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneWidget(
    @SerializedName("status_segments") val statusSegments: List<PhoneSegment>? = null,
)
