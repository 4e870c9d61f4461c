/*
 * Opens and measures the microphone for voice-call turns. startVoiceCallRecorderSession opens an
 * AudioRecord at 16 kHz mono 16-bit and creates a WAV file with a zero-length header. It attaches
 * whichever echo, noise and gain effects the device offers and returns the session.
 * analyzeVoiceCallAudioFrame turns a read of samples plus the VAD gate's verdict into one frame
 * record. writeVoiceCallWavHeader can be called again with a real length, because it restores the
 * write position after patching the header.
 */
package com.meldabex.moodly.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.meldabex.moodly.ui.chat.buildVoiceCallEchoSignature
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.abs

/** Voice-call capture format: 16 kHz mono 16-bit PCM, 32,000 bytes a second. */
internal const val VOICE_CALL_SAMPLE_RATE = 16_000

/** The gate is optional: a failing VAD reports unavailable and the energy gate decides alone. */
internal fun VoiceCallWebRtcVadGate.safeAnalyze(pcmBytes: ByteArray, byteCount: Int): VoiceCallWebRtcVadDecision =
    runCatching { analyze(pcmBytes, byteCount) }.getOrElse { VoiceCallWebRtcVadDecision(available = false) }

/**
 * Any failure from close is swallowed, so tearing down a gate can never throw.
 */
internal fun VoiceCallWebRtcVadGate.safeClose() {
    runCatching { close() }
}

/** Measures one read of samples: loudness, zero crossings, peak-to-RMS ratio and the VAD verdict. */
internal fun analyzeVoiceCallAudioFrame(
    samples: ShortArray,
    size: Int,
    webRtcVadDecision: VoiceCallWebRtcVadDecision,
): VoiceCallAudioFrame {
    val signature = buildVoiceCallEchoSignature(samples, size)
    // When the signature counted no samples, the default frame is returned and the VAD verdict is
    // not copied into it.
    if (signature.sampleCount <= 0) return VoiceCallAudioFrame()
    // Crest factor is peak over RMS: a peak of 3,000 with an RMS of 1,000 gives 3.0. A zero RMS
    // (pure silence) gives 0.0 instead of dividing by zero.
    val crestFactor = if (signature.rmsAmplitude > 0.0) signature.maxAmplitude / signature.rmsAmplitude else 0.0
    return VoiceCallAudioFrame(
        sampleCount = signature.sampleCount,
        maxAmplitude = signature.maxAmplitude,
        rmsAmplitude = signature.rmsAmplitude,
        zeroCrossingRate = signature.zeroCrossingRate,
        crestFactor = crestFactor,
        activeSampleRatio = signature.activeSampleRatio,
        webRtcVadAvailable = webRtcVadDecision.available,
        webRtcSpeech = webRtcVadDecision.speech,
        webRtcSpeechFrames = webRtcVadDecision.speechFrames,
        webRtcTotalFrames = webRtcVadDecision.totalFrames,
        echoSignature = signature,
    )
}

/** Largest absolute sample of 16-bit little-endian PCM bytes. */
internal fun frameBytesToMaxAmplitude(bytes: ByteArray): Int {
    var max = 0
    var index = 0
    // The loop stops before a trailing odd byte, which is ignored; an empty array returns 0.
    while (index + 1 < bytes.size) {
        // The low byte is masked to 0..255 and the high byte keeps its sign when shifted. For
        // example, bytes 0x18 and 0xFC give -1000, so abs contributes 1000.
        val sample = (bytes[index].toInt() and 0xff) or (bytes[index + 1].toInt() shl 8)
        // Converting back to Int before abs lets -32768 become 32768 instead of staying negative
        // as a Short.
        max = maxOf(max, abs(sample.toShort().toInt()))
        index += 2
    }
    return max
}

/** Writes the 44-byte WAV header for [pcmBytes] of PCM at the start of the file. */
internal fun writeVoiceCallWavHeader(file: RandomAccessFile, pcmBytes: Long) {
    val byteRate = VOICE_CALL_SAMPLE_RATE * 2
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray(Charsets.US_ASCII))
        // The RIFF size counts everything after the 8-byte RIFF id and size field: 36 header bytes
        // plus the data. For 32,000 PCM bytes this is 32,036.
        putInt((36 + pcmBytes).toInt())
        put("WAVE".toByteArray(Charsets.US_ASCII))
        put("fmt ".toByteArray(Charsets.US_ASCII))
        // The fmt chunk is 16 bytes: format 1 (PCM), 1 channel, the sample rate, the byte rate, a
        // block align of 2 bytes and 16 bits per sample.
        putInt(16)
        putShort(1)
        putShort(1)
        putInt(VOICE_CALL_SAMPLE_RATE)
        putInt(byteRate)
        putShort(2)
        putShort(16)
        put("data".toByteArray(Charsets.US_ASCII))
        putInt(pcmBytes.toInt())
    }.array()
    // The file length is read before seeking back to the start. Writing then resumes after the
    // existing data, and never below byte 44, so later PCM cannot overwrite the header of a file
    // that was empty.
    val end = file.length()
    file.seek(0L)
    file.write(header)
    file.seek(maxOf(end, 44L))
}

/**
 * Opens the microphone for one voice-call turn into a WAV file under the cache; null when the
 * recorder cannot start (no permission or no microphone).
 */
@SuppressLint("MissingPermission")
internal fun startVoiceCallRecorderSession(context: Context): VoiceCallRecorderSession? {
    val minBuffer = AudioRecord.getMinBufferSize(
        VOICE_CALL_SAMPLE_RATE,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
    )
    val recorder = runCatching {
        // The buffer is at least 1280 × 2 × 4 = 10,240 bytes, or the platform minimum if that is
        // larger. If getMinBufferSize returns a negative error code, maxOf still picks 10,240.
        AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            VOICE_CALL_SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            maxOf(minBuffer, 1280 * 2 * 4),
        )
    }.getOrNull() ?: return null
    // A constructed recorder can still be uninitialised. It is released here so the microphone is
    // not held by an unusable object.
    if (recorder.state != AudioRecord.STATE_INITIALIZED) {
        runCatching { recorder.release() }
        return null
    }
    val dir = File(context.cacheDir, "voice-call-turns").apply { mkdirs() }
    // Each turn gets its own file, named by its start time in milliseconds.
    val file = File(dir, "turn_${System.currentTimeMillis()}.wav")
    val wavFile = runCatching { RandomAccessFile(file, "rw") }.getOrNull() ?: run {
        recorder.release()
        return null
    }
    // The header is written with a zero length now and rewritten once the turn's length is known.
    runCatching {
        // The file is truncated first, in case a file with that name already exists, so PCM data
        // starts right after the fresh 44-byte header.
        wavFile.setLength(0L)
        writeVoiceCallWavHeader(wavFile, 0L)
        recorder.startRecording()
    }.onFailure {
        // Any failure while starting undoes everything: the recorder, the file handle and the
        // empty file are all removed before returning null.
        Log.w("VoiceCallRecorder", "start recording failed", it)
        runCatching { recorder.release() }
        runCatching { wavFile.close() }
        file.delete()
        return null
    }
    return VoiceCallRecorderSession(recorder, file, wavFile, System.currentTimeMillis()).apply {
        val audioSession = recorder.audioSessionId
        // Effects are created only after recording has started, bound to the recorder's audio
        // session id. A create that throws passes null to addEffect.
        if (AcousticEchoCanceler.isAvailable()) addEffect(runCatching { AcousticEchoCanceler.create(audioSession) }.getOrNull())
        if (NoiseSuppressor.isAvailable()) addEffect(runCatching { NoiseSuppressor.create(audioSession) }.getOrNull())
        if (AutomaticGainControl.isAvailable()) addEffect(runCatching { AutomaticGainControl.create(audioSession) }.getOrNull())
    }
}
