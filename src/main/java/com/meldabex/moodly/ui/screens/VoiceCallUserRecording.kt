/*
 * Holds a finished turn's WAV file, capped duration and peak amplitude.
 */
package com.meldabex.moodly.ui.screens

import java.io.File

data class VoiceCallUserRecording(
    val file: File,
    val durationSeconds: Double,
    val maxAmplitude: Int,
    val mimeType: String = "audio/wav"
)
