package com.meldabex.moodly.ui.voice

/**
 * Media ready to upload as a voice-clone source; sourceType is "audio" or "video".
 */
class PreparedCloneUploadSource(
    val fileName: String,
    val mimeType: String,
    val bytes: ByteArray,
    val sourceType: String,
)
