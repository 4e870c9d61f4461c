/*
 * Carries a chosen profile image as raw bytes plus its MIME type and file name.
 */
package com.meldabex.moodly.ui.screens

internal data class ProfileImageSelection(
    val bytes: ByteArray,
    val mimeType: String,
    val fileName: String,
)
