/*
 * Carries one required flag, sent under the JSON key is_minor, to switch minor mode.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class UpdateMinorModeRequest(
    @SerializedName("is_minor") val isMinor: Boolean
)
