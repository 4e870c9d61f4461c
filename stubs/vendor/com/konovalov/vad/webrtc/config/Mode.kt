// Stand-in for the WebRTC VAD library (served only outside the registries reached here).
// Each mode is an energy threshold (RMS of 16-bit samples): the more aggressive, the louder speech must be.
package com.konovalov.vad.webrtc.config

/**
 * The library's Mode carries the WebRTC aggressiveness level 0 to 3 as its value, which this enum
 * lacks.
 */
enum class Mode(val rmsThreshold: Double) { NORMAL(300.0), LOW_BITRATE(500.0), AGGRESSIVE(800.0), VERY_AGGRESSIVE(1200.0) }
