/*
 * Reads an audio upload result: media_url is required, while attachment_id and mime_type are
 * nullable and default to null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class UploadAudioResponse(
    @SerializedName("media_url") val mediaUrl: String,
    @SerializedName("attachment_id") val attachmentId: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null
)
