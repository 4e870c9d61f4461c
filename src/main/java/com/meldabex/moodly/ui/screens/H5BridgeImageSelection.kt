/*
 * Image picked for the H5 bridge; H5BridgeViewModel uploads its fields.
 */
package com.meldabex.moodly.ui.screens

data class H5BridgeImageSelection(
    val fileName: String,
    val bytes: ByteArray,
    val mimeType: String,
)
