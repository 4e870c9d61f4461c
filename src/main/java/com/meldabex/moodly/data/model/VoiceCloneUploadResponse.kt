/*
 * Holds the reply to a voice-clone upload, which Gson fills: where the source media was stored and
 * where the audio taken from it sits, each as a URL, object key and MIME type.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and a key missing from
 * the JSON leaves an empty string or a zero size.
 */
data class VoiceCloneUploadResponse(
    @SerializedName("source_type") val sourceType: String = "",
    @SerializedName("source_media_url") val sourceMediaUrl: String = "",
    @SerializedName("source_object_key") val sourceObjectKey: String = "",
    @SerializedName("source_mime_type") val sourceMimeType: String = "",
    @SerializedName("source_size_bytes") val sourceSizeBytes: Long = 0,
    @SerializedName("extracted_audio_url") val extractedAudioUrl: String = "",
    @SerializedName("extracted_audio_object_key") val extractedAudioObjectKey: String = "",
    @SerializedName("extracted_audio_mime_type") val extractedAudioMimeType: String = "",
)
