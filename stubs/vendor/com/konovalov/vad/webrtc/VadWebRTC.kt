// Stand-in for the WebRTC VAD library (served only outside the registries reached here). It decides speech
// from each frame's energy: a frame of 16-bit little-endian PCM is loud when its RMS passes the mode's
// threshold; speech starts after speechDurationMs of loud frames and ends after silenceDurationMs of quiet ones.
package com.konovalov.vad.webrtc

import com.konovalov.vad.webrtc.config.FrameSize
import com.konovalov.vad.webrtc.config.Mode
import com.konovalov.vad.webrtc.config.SampleRate
import kotlin.math.sqrt

/**
 * Any rate and frame size may be paired here, whereas the library throws for a frame size WebRTC
 * rejects at that rate, such as 640 at 8 kHz.
 */
class VadWebRTC(
    val sampleRate: SampleRate,
    val frameSize: FrameSize,
    val mode: Mode,
    val speechDurationMs: Int = 0,
    val silenceDurationMs: Int = 0,
) {
    private val frameMs = frameSize.value * 1000 / sampleRate.value
    private var loudMs = 0
    private var quietMs = 0
    private var speaking = false
    private var closed = false

    fun isSpeech(audio: ByteArray): Boolean {
        check(!closed) { "VAD is closed" }
        require(audio.size == frameSize.value * 2) { "frame must hold ${frameSize.value} 16-bit samples" }
        var sum = 0.0
        for (i in 0 until frameSize.value) {
            val sample = (audio[2 * i].toInt() and 0xFF) or (audio[2 * i + 1].toInt() shl 8)
            sum += sample.toDouble() * sample
        }
        val loud = sqrt(sum / frameSize.value) >= mode.rmsThreshold
        if (loud) {
            loudMs += frameMs; quietMs = 0
            if (loudMs >= speechDurationMs) speaking = true
        } else {
            quietMs += frameMs; loudMs = 0
            if (quietMs >= silenceDurationMs) speaking = false
        }
        return speaking
    }

    fun close() {
        closed = true
    }
}
