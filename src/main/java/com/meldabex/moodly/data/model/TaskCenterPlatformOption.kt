/*
 * Holds one selectable platform entry read from JSON by Gson, with snake_case keys mapped onto
 * fields that each default to empty.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class TaskCenterPlatformOption(
    val platform: String = "",
    val title: String = "",
    val subtitle: String = "",
    @SerializedName("icon_url")
    val iconUrl: String = "",
    @SerializedName("h5_url")
    val h5Url: String = "",
    @SerializedName("app_url")
    val appUrl: String = "",
    @SerializedName("button_text")
    val buttonText: String = ""
)
