package com.meldabex.moodly.ui.customrole

import android.net.Uri

/**
 * An image the user picked on the device, already read: uri for the preview, bytes for upload.
 */
class LocalImageSelection(
    val uri: Uri,
    val fileName: String,
    val bytes: ByteArray,
    val mimeType: String,
)
