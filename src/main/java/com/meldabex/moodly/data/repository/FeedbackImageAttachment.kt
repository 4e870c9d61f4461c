/*
 * Holds one image's file name, raw bytes and MIME type for multipart upload.
 */
package com.meldabex.moodly.data.repository

data class FeedbackImageAttachment(
    val fileName: String,
    val bytes: ByteArray,
    val mimeType: String,
)
