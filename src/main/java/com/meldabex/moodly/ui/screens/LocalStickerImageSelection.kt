/*
 * Immutable value holding raw image bytes with their MIME type and file name.
 */
package com.meldabex.moodly.ui.screens

internal data class LocalStickerImageSelection(
    val bytes: ByteArray,
    val mimeType: String,
    val fileName: String,
)
