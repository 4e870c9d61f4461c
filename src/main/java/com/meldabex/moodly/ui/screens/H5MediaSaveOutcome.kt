package com.meldabex.moodly.ui.screens

/**
 * Splits the requested URLs into those saved and those that failed.
 */
private data class H5MediaSaveOutcome(
    val savedUrls: List<String>,
    val failedUrls: List<String>,
)
