/*
 * Describes one H5 image download; fileName is optional, callbackId required.
 */
package com.meldabex.moodly.ui.screens

internal data class H5ImageDownloadRequest(
    val url: String,
    val fileName: String?,
    val callbackId: String,
)
