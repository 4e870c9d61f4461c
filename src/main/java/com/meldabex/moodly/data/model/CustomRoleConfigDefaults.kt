/*
 * Role default values; Gson maps the JSON key chat_background to chatBackground.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CustomRoleConfigDefaults(
    @SerializedName("chat_background")
    val chatBackground: String,
)
