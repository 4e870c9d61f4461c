/*
 * Holds a picked feedback image and turns it into the repository's attachment type.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.repository.FeedbackImageAttachment

internal data class FeedbackImageSelection(
    val bytes: ByteArray,
    val mimeType: String,
    val fileName: String,
) {
    /**
     * Fields are passed by name, so their differing order in each class doesn't matter.
     */
    fun toAttachment(): FeedbackImageAttachment {
        return FeedbackImageAttachment(
            fileName = fileName,
            bytes = bytes,
            mimeType = mimeType,
        )
    }
}
