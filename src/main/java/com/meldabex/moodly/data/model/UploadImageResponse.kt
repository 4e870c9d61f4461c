package com.meldabex.moodly.data.model

/** Reply to a general image upload; url is where the stored image is served. */
data class UploadImageResponse(
    val url: String
)
