/*
 * Gson model that reads a single blocked flag from the is_blocked key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class ChatBlockResponse(
    @SerializedName("is_blocked") val isBlocked: Boolean
)
