/*
 * Carries a finished voice recording: its file, its length in seconds and its MIME type.
 */
package com.meldabex.moodly.ui.screens

import java.io.File

internal data class AndroidVoiceRecording(
    val file: File,
    val durationSeconds: Double,
    val mimeType: String = "audio/m4a"
)
