/*
 * Result of one VAD pass: detector availability, speech verdict and frame counts.
 */
package com.meldabex.moodly.ui.screens

internal data class VoiceCallWebRtcVadDecision(
    val available: Boolean = false,
    val speech: Boolean = false,
    val speechFrames: Int = 0,
    val totalFrames: Int = 0
)
