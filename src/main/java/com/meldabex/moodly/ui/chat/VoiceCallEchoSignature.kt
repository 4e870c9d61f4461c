/*
 * Peak, RMS, crossing rate, active ratio and per-slice amplitude fingerprint of one audio block,
 * compared by value.
 */
package com.meldabex.moodly.ui.chat

internal data class VoiceCallEchoSignature(
    val sampleCount: Int,
    val maxAmplitude: Int,
    val rmsAmplitude: Double,
    val zeroCrossingRate: Double,
    val activeSampleRatio: Double,
    val fingerprint: IntArray
) {
    /**
     * False for the empty signature and for pure silence, where the peak is zero.
     */
    val isUsable: Boolean
        get() = sampleCount > 0 && maxAmplitude > 0 && fingerprint.isNotEmpty()
}
