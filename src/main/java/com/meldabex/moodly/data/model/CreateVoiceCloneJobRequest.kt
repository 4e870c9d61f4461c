/*
 * Request body for starting a voice clone job, describing the source media and, optionally, an
 * audio track already extracted from it.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the source type, media URL and MIME type are required, and every other field defaults to
 * null so callers set just what they have.
 */
data class CreateVoiceCloneJobRequest(
    val name: String? = null,
    @SerializedName("source_type") val sourceType: String,
    @SerializedName("source_media_url") val sourceMediaUrl: String,
    @SerializedName("source_object_key") val sourceObjectKey: String? = null,
    @SerializedName("source_mime_type") val sourceMimeType: String,
    @SerializedName("source_size_bytes") val sourceSizeBytes: Long? = null,
    @SerializedName("extracted_audio_url") val extractedAudioUrl: String? = null,
    @SerializedName("extracted_audio_object_key") val extractedAudioObjectKey: String? = null,
    @SerializedName("extracted_audio_mime_type") val extractedAudioMimeType: String? = null,
    @SerializedName("sample_text") val sampleText: String? = null
)
