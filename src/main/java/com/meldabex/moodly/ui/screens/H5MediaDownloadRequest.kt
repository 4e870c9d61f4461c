/*
 * Batch H5 media download with URLs, one media type, names and callback.
 */
package com.meldabex.moodly.ui.screens

internal data class H5MediaDownloadRequest(
    val urls: List<String>,
    val mediaType: String,
    val fileNames: List<String>,
    val callbackId: String,
)
