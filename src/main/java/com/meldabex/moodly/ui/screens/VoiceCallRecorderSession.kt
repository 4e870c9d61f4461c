/*
 * Captures one voice-call turn from an AudioRecord into an open WAV file. pollFrame reads
 * available samples without blocking, appends them as 16-bit little-endian PCM after the 44-byte
 * header, keeps them in a rolling 420 ms window and returns a frame analysis with a VAD decision.
 * discardCapturedAudio and rewindToRecentSpeechStart cut the file back to its header; the rewind
 * then rewrites the buffered window so the onset of speech survives. stop or releaseAndDelete ends
 * the session once, after which the other session methods return early.
 */
package com.meldabex.moodly.ui.screens

import android.media.AudioRecord
import android.media.audiofx.AudioEffect
import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VoiceCallRecorderSession(
    private val recorder: AudioRecord,
    private val file: File,
    private val wavFile: RandomAccessFile,
    private val startTimeMillis: Long
) {
    /**
     * Set only by stop or releaseAndDelete, so recorder, effects and file are released at most
     * once.
     */
    private var released = false

    /**
     * Peak over the audio currently in the file; reset by discard and rewind, reported by stop.
     */
    private var maxAmplitude = 0

    /**
     * Resolves to 1280 samples, so one poll moves at most 2560 bytes.
     */
    private val readBuffer = ShortArray(1280.coerceAtLeast(320))

    // 16-bit little-endian copy of readBuffer.
    private val byteBuffer = ByteArray(readBuffer.size * 2)

    private val audioEffects = mutableListOf<AudioEffect>()

    private val webRtcVadGate = VoiceCallWebRtcVadGate()

    // Number of PCM bytes written after the 44-byte WAV header.
    private var pcmBytesWritten = 0L

    // Chunks of the last 420 ms, used to rewind to the start of speech.
    private val recentAudioChunks = ArrayDeque<VoiceCallRecentAudioChunk>()

    /**
     * Wall-clock start of the audio now in the file; stop measures elapsed duration from it.
     */
    private var capturedAudioStartMillis = startTimeMillis


    fun addEffect(effect: AudioEffect?) {
        if (effect == null) return
        runCatching { effect.enabled = true }
        audioEffects += effect
    }


    suspend fun pollFrame(): VoiceCallAudioFrame = withContext(Dispatchers.IO) {
        if (released) return@withContext VoiceCallAudioFrame()
        val readCount = runCatching { recorder.read(readBuffer, 0, readBuffer.size, AudioRecord.READ_NON_BLOCKING) }
            .getOrDefault(0)
        if (readCount <= 0) return@withContext VoiceCallAudioFrame()

        // Low byte first, then high byte; for example -2 (0xFFFE) becomes 0xFE, 0xFF.
        for (index in 0 until readCount) {
            val sample = readBuffer[index].toInt()
            byteBuffer[index * 2] = (sample and 0xff).toByte()
            byteBuffer[index * 2 + 1] = ((sample ushr 8) and 0xff).toByte()
        }
        // The byte count advances only when the write succeeds.
        runCatching { wavFile.write(byteBuffer, 0, readCount * 2) }
            .onSuccess {
                pcmBytesWritten += readCount * 2L
            }

        val nowMillis = System.currentTimeMillis()
        // Copied because byteBuffer is overwritten by the next poll.
        val chunkBytes = byteBuffer.copyOf(readCount * 2)
        recentAudioChunks.addLast(
            VoiceCallRecentAudioChunk(
                bytes = chunkBytes,
                timestampMillis = nowMillis,
                maxAmplitude = frameBytesToMaxAmplitude(chunkBytes)
            )
        )
        // Drops chunks stamped more than 420 ms before this poll.
        while (recentAudioChunks.isNotEmpty() && nowMillis - recentAudioChunks.first().timestampMillis > 420L) {
            recentAudioChunks.removeFirst()
        }

        val webRtcVadDecision = webRtcVadGate.safeAnalyze(byteBuffer, readCount * 2)
        val frame = analyzeVoiceCallAudioFrame(readBuffer, readCount, webRtcVadDecision)
        if (frame.maxAmplitude > maxAmplitude) maxAmplitude = frame.maxAmplitude
        frame
    }


    suspend fun discardCapturedAudio(): Unit = withContext(Dispatchers.IO) {
        if (released) return@withContext
        runCatching {
            // Truncate to the bare WAV header.
            wavFile.seek(44L)
            wavFile.setLength(44L)
            pcmBytesWritten = 0L
            maxAmplitude = 0
            capturedAudioStartMillis = System.currentTimeMillis()
        }.onFailure {
            Log.w("VoiceCallRecorder", "discard captured audio failed", it)
        }
    }


    suspend fun rewindToRecentSpeechStart(speechStartMillis: Long): Unit = withContext(Dispatchers.IO) {
        if (released) return@withContext
        // For example, speech at 10000 keeps chunks stamped 9580 or later.
        val keepFromMillis = speechStartMillis - 420L
        val keptChunks = recentAudioChunks.filter { it.timestampMillis >= keepFromMillis }
        runCatching {
            wavFile.seek(44L)
            wavFile.setLength(44L)
            pcmBytesWritten = 0L
            maxAmplitude = 0
            // With no kept chunk, timing starts at the speech start itself.
            capturedAudioStartMillis = keptChunks.firstOrNull()?.timestampMillis ?: speechStartMillis
            keptChunks.forEach { chunk ->
                wavFile.write(chunk.bytes)
                pcmBytesWritten += chunk.bytes.size.toLong()
                if (chunk.maxAmplitude > maxAmplitude) maxAmplitude = chunk.maxAmplitude
            }
        }.onFailure {
            Log.w("VoiceCallRecorder", "rewind captured audio failed", it)
        }
    }


    suspend fun stop(cancelled: Boolean): VoiceCallUserRecording? = withContext(Dispatchers.IO) {
        if (released) return@withContext null
        released = true
        // 320000 bytes is 10 s at 32000 bytes per second.
        if (pcmBytesWritten > 320000L) {
            Log.w(
                "VoiceCallRecorder",
                "trim recording to max turn bytes original=$pcmBytesWritten max=320000"
            )
            runCatching {
                // Header (44 bytes) plus the maximum PCM payload.
                wavFile.setLength(320044L)
                pcmBytesWritten = 320000L
            }.onFailure {
                Log.w("VoiceCallRecorder", "trim recording failed", it)
            }
        }
        // For example, 2 s elapsed with 48000 bytes written gives min(2.0, 1.5) = 1.5 s.
        val captureDurationSeconds = (System.currentTimeMillis() - capturedAudioStartMillis)
            .coerceAtLeast(0L) / 1000.0
        // 32000 PCM bytes per second, capped at 10 seconds.
        val safeDurationSeconds = minOf(captureDurationSeconds, minOf(pcmBytesWritten / 32000.0, 10.0))
        // Cancelled, empty or under-0.35 s turns are dropped.
        var failed = cancelled || safeDurationSeconds < 0.35 || pcmBytesWritten <= 0L
        // A recorder stop error also fails the turn.
        runCatching { recorder.stop() }.onFailure { failed = true }
        releaseAudioResources()
        runCatching {
            // The header gets its final length only for kept turns; the file is closed either way.
            if (!failed) writeVoiceCallWavHeader(wavFile, pcmBytesWritten)
            wavFile.close()
        }.onFailure { failed = true }
        if (failed) {
            file.delete()
            return@withContext null
        }
        VoiceCallUserRecording(
            file = file,
            durationSeconds = safeDurationSeconds,
            maxAmplitude = maxAmplitude
        )
    }


    /**
     * Ends the session without writing a header and removes the file.
     */
    fun releaseAndDelete() {
        if (released) return
        released = true
        runCatching { recorder.stop() }
        releaseAudioResources()
        runCatching { wavFile.close() }
        file.delete()
    }


    /**
     * Frees effects, then the VAD gate, then the recorder, with each step's errors ignored.
     */
    private fun releaseAudioResources() {
        audioEffects.forEach { runCatching { it.release() } }
        audioEffects.clear()
        webRtcVadGate.safeClose()
        runCatching { recorder.release() }
    }
}
