// Stand-in for the WebRTC VAD library (served only outside the registries reached here).
package com.konovalov.vad.webrtc.config

enum class SampleRate(val value: Int) { SAMPLE_RATE_8K(8000), SAMPLE_RATE_16K(16000), SAMPLE_RATE_32K(32000), SAMPLE_RATE_48K(48000) }
