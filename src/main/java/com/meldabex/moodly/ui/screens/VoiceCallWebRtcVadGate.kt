/*
 * Splits 16 kHz 16-bit PCM into 640-byte frames, runs WebRTC voice detection on each frame and
 * folds the verdicts into one decision; available = false means the detector couldn't be built or
 * a frame failed.
 */
package com.meldabex.moodly.ui.screens

import android.util.Log
import com.konovalov.vad.webrtc.VadWebRTC
import com.konovalov.vad.webrtc.config.FrameSize
import com.konovalov.vad.webrtc.config.Mode
import com.konovalov.vad.webrtc.config.SampleRate

internal class VoiceCallWebRtcVadGate {
    /**
     * Null when construction throws; analyze then always reports unavailable.
     */
    private val vad = runCatching {
        VadWebRTC(
            sampleRate = SampleRate.SAMPLE_RATE_16K,
            frameSize = FrameSize.FRAME_SIZE_320,
            mode = Mode.VERY_AGGRESSIVE,
            speechDurationMs = 50,
            silenceDurationMs = 300
        )
    }.onFailure {
        Log.w("VoiceCallRecorder", "WebRTC VAD init failed; falling back to local audio gate", it)
    }.getOrNull()

    fun analyze(pcmBytes: ByteArray, byteCount: Int): VoiceCallWebRtcVadDecision {
        val activeVad = vad ?: return VoiceCallWebRtcVadDecision(available = false)
        // 320 samples of 16-bit PCM per frame
        val frameBytes = 320 * 2
        // Less than one whole frame gives available but no speech, with zero counts.
        if (byteCount < frameBytes) return VoiceCallWebRtcVadDecision(available = true)

        var speechFrames = 0
        var totalFrames = 0
        var offset = 0
        // Only whole frames are checked: 2000 bytes gives 3 frames, leaving the last 80 bytes
        // unchecked.
        while (offset + frameBytes <= byteCount) {
            val frame = pcmBytes.copyOfRange(offset, offset + frameBytes)
            val speech = runCatching { activeVad.isSpeech(frame) }
                .onFailure {
                    Log.w("VoiceCallRecorder", "WebRTC VAD frame failed; falling back for this frame", it)
                    // Non-local return: one failing frame discards the counts so far and ends the
                    // whole call.
                    return VoiceCallWebRtcVadDecision(available = false)
                }
                .getOrDefault(false)
            if (speech) speechFrames++
            totalFrames++
            offset += frameBytes
        }
        // Speech needs at least two speech frames, so 1 of 3 frames gives false.
        return VoiceCallWebRtcVadDecision(
            available = true,
            speech = speechFrames >= 2,
            speechFrames = speechFrames,
            totalFrames = totalFrames
        )
    }

    fun close() {
        vad?.close()
    }
}
