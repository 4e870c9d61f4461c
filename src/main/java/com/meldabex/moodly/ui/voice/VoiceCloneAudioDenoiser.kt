/*
 * Decodes the first audio track of a picked media file to float PCM with MediaCodec, averages it
 * to mono at 48 kHz, passes that array to the native noise reducer and writes the same array out
 * as a 16-bit mono WAV upload source. denoiseMediaForCloneUpload drives the steps:
 * decodeToFloatPcm pushes decoded bytes through appendPcm into a FloatCollector,
 * downmixAndResample builds the 48 kHz mono array, and wavBytes adds the header. An exception, an
 * empty result or a failed noise pass at any step gives null instead of an upload source.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.floor
import kotlin.math.max

/**
 * Rate of the output samples and of the WAV header, also used when the track format gives no rate.
 */
private const val DenoiseSampleRate = 48_000

fun denoiseMediaForCloneUpload(
    context: Context,
    uri: Uri,
    originalFileName: String,
    originalMimeType: String
): PreparedCloneUploadSource? {
    return runCatching {
        // runCatching is inline, so this return leaves the whole function with null, not just the
        // block.
        val decoded = decodeToFloatPcm(context, uri) ?: return null
        val samples = downmixAndResample(decoded.samples, decoded.sampleRate, decoded.channelCount)
        if (samples.isEmpty() || !VoiceCloneRnNoise.process(context, samples)) return null
        // With no dot the name is kept whole, or "voice-source" if blank: "clip.mp4" becomes
        // "clip-denoised.wav" and "" becomes "voice-source-denoised.wav".
        val fileName = originalFileName.substringBeforeLast('.', originalFileName.ifBlank { "voice-source" }) + "-denoised.wav"
        val sourceType = if (originalMimeType.startsWith("video/", ignoreCase = true)) "video" else "audio"
        PreparedCloneUploadSource(fileName, "audio/wav", wavBytes(samples), sourceType)
    }.getOrNull()
}

private fun decodeToFloatPcm(
    context: Context,
    uri: Uri
): DecodedPcm? {
    val extractor = MediaExtractor()
    var codec: MediaCodec? = null
    try {
        extractor.setDataSource(context, uri, null)
        // Only the first track whose MIME starts with "audio/" is decoded; a file with none gives
        // null.
        val audioTrackIndex = (0 until extractor.trackCount).firstOrNull { index ->
            extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        } ?: return null
        val format = extractor.getTrackFormat(audioTrackIndex)
        val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
        if (mime.isBlank()) {
            return null
        }
        val sampleRate = format.intOrDefault(MediaFormat.KEY_SAMPLE_RATE, DenoiseSampleRate)
        val channelCount = format.intOrDefault(MediaFormat.KEY_CHANNEL_COUNT, 1)
        extractor.selectTrack(audioTrackIndex)
        val decoder = MediaCodec.createDecoderByType(mime)
        decoder.configure(format, null, null, 0)
        decoder.start()
        codec = decoder

        val collector = FloatCollector()
        val bufferInfo = MediaCodec.BufferInfo()
        var inputDone = false
        var outputDone = false
        var encoding = AudioFormat.ENCODING_PCM_16BIT
        // Input is fed until the extractor runs dry and an end-of-stream buffer is queued, while
        // output is drained until a buffer carrying that flag comes back; each dequeue waits at
        // most 10 ms.
        while (!outputDone) {
            if (!inputDone) {
                val inputIndex = decoder.dequeueInputBuffer(10_000)
                if (inputIndex >= 0) {
                    val inputBuffer = decoder.getInputBuffer(inputIndex) ?: continue
                    val size = extractor.readSampleData(inputBuffer, 0)
                    if (size < 0) {
                        decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        decoder.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            when (val outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10_000)) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The decoder reports its real PCM encoding here; until then 16-bit is
                    // assumed.
                    encoding = decoder.outputFormat.intOrDefault(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                }
                else -> {
                    if (outputIndex >= 0) {
                        if (bufferInfo.size > 0) {
                            decoder.getOutputBuffer(outputIndex)?.let { output ->
                                output.position(bufferInfo.offset)
                                // Position and limit bound the valid bytes, and slice makes them
                                // start at index 0 for appendPcm.
                                output.limit(bufferInfo.offset + bufferInfo.size)
                                appendPcm(collector, output.slice().order(ByteOrder.nativeOrder()), encoding)
                            }
                        }
                        // The infix and binds tighter than !=, so this tests the end-of-stream
                        // bit.
                        outputDone = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        decoder.releaseOutputBuffer(outputIndex, false)
                    }
                }
            }
        }
        val samples = collector.toArray()
        return if (samples.isEmpty()) null else DecodedPcm(samples, sampleRate, channelCount)
    } finally {
        // Each call is wrapped so a failing stop still lets release run, and the extractor is
        // always released.
        runCatching { codec?.stop() }
        runCatching { codec?.release() }
        extractor.release()
    }
}

private fun appendPcm(
    target: FloatCollector,
    buffer: ByteBuffer,
    encoding: Int
) {
    if (encoding == AudioFormat.ENCODING_PCM_FLOAT) {
        while (buffer.remaining() >= 4) target.add(buffer.float)
    } else {
        // Dividing by 32768 maps 16-bit values into [-1, 1), so 16384 becomes 0.5; a trailing odd
        // byte is skipped.
        while (buffer.remaining() >= 2) target.add(buffer.short / 32768f)
    }
}

// Averages the channels to mono and linearly resamples to DenoiseSampleRate.
private fun downmixAndResample(samples: FloatArray, sourceRate: Int, channels: Int): FloatArray {
    val safeChannels = max(1, channels)
    // A trailing partial frame is dropped; with fewer samples than channels the result is empty.
    val frameCount = samples.size / safeChannels
    if (frameCount == 0) return FloatArray(0)
    // For example 44,100 frames at 44.1 kHz give 48,000 output frames; at least one frame is
    // always produced.
    val outputFrames = max(1, floor(frameCount.toDouble() * DenoiseSampleRate / sourceRate.coerceAtLeast(1)).toInt())
    return FloatArray(outputFrames) { output ->
        val sourcePosition = output.toDouble() * sourceRate / DenoiseSampleRate
        val left = minOf(frameCount - 1, floor(sourcePosition).toInt())
        // Clamping keeps both indices inside the input, so near the end right equals left.
        val right = minOf(frameCount - 1, left + 1)
        val ratio = (sourcePosition - left).toFloat()
        var mixed = 0f
        for (channel in 0 until safeChannels) {
            val a = samples[left * safeChannels + channel]
            val b = samples[right * safeChannels + channel]
            mixed += a + (b - a) * ratio
        }
        // The interpolated value of each channel is summed, then divided by the channel count.
        mixed / safeChannels
    }
}

private fun wavBytes(samples: FloatArray): ByteArray {
    // Two bytes per 16-bit mono sample after the 44-byte header.
    val dataBytes = samples.size * 2
    val buffer = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN)
    // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
    buffer.put("RIFF".encodeToByteArray()).putInt(36 + dataBytes).put("WAVEfmt ".encodeToByteArray())
    // fmt chunk of 16 bytes: format 1 (PCM), one channel, DenoiseSampleRate.
    buffer.putInt(16).putShort(1).putShort(1).putInt(DenoiseSampleRate)
    // Byte rate is rate times 2 bytes per frame; block align 2 and 16 bits per sample.
    buffer.putInt(DenoiseSampleRate * 2).putShort(2).putShort(16)
    buffer.put("data".encodeToByteArray()).putInt(dataBytes)
    samples.forEach { sample ->
        buffer.putShort((sample.coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt().toShort())
    }
    return buffer.array()
}

private fun MediaFormat.intOrDefault(
    key: String,
    fallback: Int
): Int = if (containsKey(key)) getInteger(key) else fallback

/**
 * Decoded interleaved PCM as floats in [-1, 1], with the rate and channel count it came with.
 */
private class DecodedPcm(
    val samples: FloatArray,
    val sampleRate: Int,
    val channelCount: Int,
)

/**
 * A growable float buffer: add appends one sample, toArray copies out what was added.
 */
private class FloatCollector {
    private var data = FloatArray(16_384)
    private var size = 0

    fun add(value: Float) {
        // Capacity doubles when full, so appends stay amortized constant time.
        if (size == data.size) data = data.copyOf(data.size * 2)
        data[size++] = value
    }

    /**
     * Copies only the filled part, trimming spare capacity.
     */
    fun toArray(): FloatArray = data.copyOf(size)
}
