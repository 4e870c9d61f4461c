/*
 * Pairs a chunk of audio bytes with its timestamp and peak amplitude.
 */
package com.meldabex.moodly.ui.screens

internal data class VoiceCallRecentAudioChunk(
    val bytes: ByteArray,
    val timestampMillis: Long,
    val maxAmplitude: Int,
)
