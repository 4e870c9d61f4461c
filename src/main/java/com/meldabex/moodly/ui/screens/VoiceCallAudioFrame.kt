/*
 * Bundles one audio frame's level statistics, WebRTC voice-activity counts and optional echo
 * signature.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.ui.chat.VoiceCallEchoSignature

/**
 * Every field defaults to zero, false or null, so a no-argument instance is an empty frame.
 */
internal data class VoiceCallAudioFrame(
    val sampleCount: Int = 0,
    val maxAmplitude: Int = 0,
    val rmsAmplitude: Double = 0.0,
    val zeroCrossingRate: Double = 0.0,
    val crestFactor: Double = 0.0,
    val activeSampleRatio: Double = 0.0,
    val webRtcVadAvailable: Boolean = false,
    val webRtcSpeech: Boolean = false,
    val webRtcSpeechFrames: Int = 0,
    val webRtcTotalFrames: Int = 0,
    val echoSignature: VoiceCallEchoSignature? = null,
)
