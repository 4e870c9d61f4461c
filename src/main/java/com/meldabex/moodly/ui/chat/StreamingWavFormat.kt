/*
 * Immutable value holding an audio format code, channel count, sample rate and bits per sample.
 */
package com.meldabex.moodly.ui.chat

internal data class StreamingWavFormat(
    val audioFormat: Int,
    val channels: Int,
    val sampleRate: Int,
    val bitsPerSample: Int
)
