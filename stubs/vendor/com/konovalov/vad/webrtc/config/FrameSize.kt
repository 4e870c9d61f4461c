// Stand-in for the WebRTC VAD library (served only outside the registries reached here).
package com.konovalov.vad.webrtc.config

/**
 * Lacks the library's 80- and 240-sample sizes, among others.
 */
enum class FrameSize(val value: Int) { FRAME_SIZE_160(160), FRAME_SIZE_320(320), FRAME_SIZE_480(480), FRAME_SIZE_640(640) }
