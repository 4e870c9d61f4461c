/*
 * Splits requested media URLs into those saved and those that failed.
 */
package com.meldabex.moodly.ui.screens

internal data class H5MediaSaveOutcome(
    val savedUrls: List<String>,
    val failedUrls: List<String>,
)
