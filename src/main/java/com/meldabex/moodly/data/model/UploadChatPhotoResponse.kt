/*
 * Holds the reply to a chat photo upload, which Gson fills from snake_case JSON keys; a missing
 * mime_type leaves null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class UploadChatPhotoResponse(
    @SerializedName("media_id") val mediaId: String,
    @SerializedName("media_url") val mediaUrl: String,
    @SerializedName("mime_type") val mimeType: String? = null
)
