/*
 * Holds an uploaded voice-clone source with its file details and chosen name; previewUrl uses
 * extracted audio, else source media.
 */
package com.meldabex.moodly.ui.voice

import com.meldabex.moodly.data.model.VoiceCloneUploadResponse

internal data class VoiceCloneDraft(
    val upload: VoiceCloneUploadResponse,
    val fileName: String,
    val mimeType: String,
    val sourceType: String,
    val durationSeconds: Int?,
    val name: String
) {
    val previewUrl: String
        get() = upload.extractedAudioUrl.ifBlank { upload.sourceMediaUrl }
}
