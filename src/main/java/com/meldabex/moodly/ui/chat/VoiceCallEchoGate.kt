/*
 * Turns blocks of 16-bit audio into compact signatures and compares them. The sources are either a
 * ShortArray or interleaved little-endian PCM bytes, with each byte frame averaged across its
 * channels into one sample. Both builders make a first pass that collects the peak, the sum of
 * squares, sign changes outside a dead band and the mean absolute amplitude in each of twelve
 * equal slices. A second pass counts the samples at or above a threshold derived from the peak.
 * voiceCallEchoSimilarity correlates two fingerprints, and an empty input gives an all-zero
 * signature with an empty fingerprint, for which similarity is 0.0.
 */
package com.meldabex.moodly.ui.chat

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Number of equal slices in a fingerprint; signatures from both builders share it, so their
 * fingerprints are always comparable.
 */
private const val VoiceCallEchoFingerprintBins = 12

/**
 * Dead band: samples from -64 to 64 get sign 0 and neither start nor break a run, so low noise
 * near zero adds no crossings.
 */
private const val VoiceCallEchoSignThreshold = 64

internal const val VoiceCallEchoFrameMillis = 80L

internal fun buildVoiceCallEchoSignature(
    samples: ShortArray,
    size: Int
): VoiceCallEchoSignature {
    // A size beyond the array reads only what exists; zero or negative gives the empty signature.
    val normalizedSize = size.coerceIn(0, samples.size)
    if (normalizedSize <= 0) return emptyVoiceCallEchoSignature()
    val sums = LongArray(VoiceCallEchoFingerprintBins)
    val counts = IntArray(VoiceCallEchoFingerprintBins)
    var maxAmplitude = 0
    var sumSquares = 0.0
    var crossings = 0
    var lastSign = 0
    for (index in 0 until normalizedSize) {
        val value = samples[index].toInt()
        val amplitude = voiceCallAbsSample(value)
        maxAmplitude = maxOf(maxAmplitude, amplitude)
        sumSquares += value.toDouble() * value.toDouble()
        val sign = voiceCallSampleSign(value)
        if (sign != 0) {
            // A crossing needs two nonzero signs in a row, ignoring dead-band samples, so 100, 10,
            // -100 counts one crossing.
            if (lastSign != 0 && sign != lastSign) crossings += 1
            lastSign = sign
        }
        // Maps each sample to a slice in order, using Long so index times 12 cannot overflow; with
        // 24 samples, index 5 goes to bin 2, while with 5 samples only bins 0, 2, 4, 7 and 9 get
        // data.
        val bin = ((index.toLong() * VoiceCallEchoFingerprintBins) / normalizedSize)
            .toInt()
            .coerceIn(0, VoiceCallEchoFingerprintBins - 1)
        sums[bin] += amplitude.toLong()
        counts[bin] += 1
    }
    // The threshold is 24% of the peak with a floor of 300: a peak of 10000 gives 2400, while a
    // peak of 1000 gives 240 and so uses 300.
    val threshold = maxOf(300, (maxAmplitude * 0.24).toInt())
    var activeCount = 0
    for (index in 0 until normalizedSize) {
        if (voiceCallAbsSample(samples[index].toInt()) >= threshold) activeCount += 1
    }
    return VoiceCallEchoSignature(
        sampleCount = normalizedSize,
        maxAmplitude = maxAmplitude,
        rmsAmplitude = kotlin.math.sqrt(sumSquares / normalizedSize),
        zeroCrossingRate = if (normalizedSize > 1) crossings.toDouble() / (normalizedSize - 1) else 0.0,
        activeSampleRatio = activeCount / normalizedSize.toDouble(),
        fingerprint = averageVoiceCallEchoFingerprint(sums, counts)
    )
}

internal fun buildVoiceCallEchoSignatureFromPcm16(
    bytes: ByteArray,
    offset: Int,
    byteCount: Int,
    channels: Int
): VoiceCallEchoSignature {
    val frameChannels = channels.coerceAtLeast(1)
    val frameSize = frameChannels * 2
    val start = offset.coerceIn(0, bytes.size)
    // Offset and length are clamped to the array, so every whole frame counted lies fully inside
    // it.
    val count = byteCount.coerceIn(0, bytes.size - start)
    // A trailing partial frame is dropped: 2 channels make 4-byte frames, so 10 bytes give 2
    // frames.
    val frameCount = count / frameSize
    if (frameCount <= 0) return emptyVoiceCallEchoSignature()
    val sums = LongArray(VoiceCallEchoFingerprintBins)
    val counts = IntArray(VoiceCallEchoFingerprintBins)
    var maxAmplitude = 0
    var sumSquares = 0.0
    var crossings = 0
    var lastSign = 0
    for (frame in 0 until frameCount) {
        val value = readVoiceCallMixedPcm16Sample(bytes, start + frame * frameSize, frameChannels)
        val amplitude = voiceCallAbsSample(value)
        maxAmplitude = maxOf(maxAmplitude, amplitude)
        sumSquares += value.toDouble() * value.toDouble()
        val sign = voiceCallSampleSign(value)
        if (sign != 0) {
            if (lastSign != 0 && sign != lastSign) crossings += 1
            lastSign = sign
        }
        val bin = ((frame.toLong() * VoiceCallEchoFingerprintBins) / frameCount)
            .toInt()
            .coerceIn(0, VoiceCallEchoFingerprintBins - 1)
        sums[bin] += amplitude.toLong()
        counts[bin] += 1
    }
    val threshold = maxOf(300, (maxAmplitude * 0.24).toInt())
    var activeCount = 0
    for (frame in 0 until frameCount) {
        // Decodes the frame again instead of keeping the first pass's values, so no per-frame
        // buffer is allocated.
        val amplitude = voiceCallAbsSample(
            readVoiceCallMixedPcm16Sample(bytes, start + frame * frameSize, frameChannels)
        )
        if (amplitude >= threshold) activeCount += 1
    }
    return VoiceCallEchoSignature(
        sampleCount = frameCount,
        maxAmplitude = maxAmplitude,
        rmsAmplitude = kotlin.math.sqrt(sumSquares / frameCount),
        zeroCrossingRate = if (frameCount > 1) crossings.toDouble() / (frameCount - 1) else 0.0,
        activeSampleRatio = activeCount / frameCount.toDouble(),
        fingerprint = averageVoiceCallEchoFingerprint(sums, counts)
    )
}

// Pearson correlation of the two fingerprints; 0.0 when they cannot be compared.
internal fun voiceCallEchoSimilarity(
    first: VoiceCallEchoSignature,
    second: VoiceCallEchoSignature
): Double {
    val left = first.fingerprint
    val right = second.fingerprint
    if (
        left.isEmpty() ||
        right.isEmpty() ||
        left.size != right.size
    ) {
        return 0.0
    }
    val leftMean = left.average()
    val rightMean = right.average()
    var numerator = 0.0
    var leftVariance = 0.0
    var rightVariance = 0.0
    for (index in left.indices) {
        val leftValue = left[index] - leftMean
        val rightValue = right[index] - rightMean
        numerator += leftValue * rightValue
        leftVariance += leftValue * leftValue
        rightVariance += rightValue * rightValue
    }
    // A flat fingerprint, with all bins equal, has zero variance and gives 0.0 rather than
    // dividing by zero; otherwise the result lies in -1..1.
    if (leftVariance <= 0.0 || rightVariance <= 0.0) return 0.0
    return numerator / sqrt(leftVariance * rightVariance)
}

private fun emptyVoiceCallEchoSignature(): VoiceCallEchoSignature {
    return VoiceCallEchoSignature(
        sampleCount = 0,
        maxAmplitude = 0,
        rmsAmplitude = 0.0,
        zeroCrossingRate = 0.0,
        activeSampleRatio = 0.0,
        fingerprint = IntArray(0)
    )
}

private fun averageVoiceCallEchoFingerprint(
    sums: LongArray,
    counts: IntArray
): IntArray {
    return IntArray(sums.size) { index ->
        val count = counts.getOrElse(index) { 0 }
        // Empty slices become 0; integer division truncates the mean, and the cap keeps the Int
        // conversion in range.
        if (count <= 0) 0 else (sums[index] / count).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }
}

private fun readVoiceCallMixedPcm16Sample(
    bytes: ByteArray,
    frameOffset: Int,
    channels: Int
): Int {
    var sum = 0
    var count = 0
    for (channel in 0 until channels) {
        val low = frameOffset + channel * 2
        // Stops at a channel whose two bytes fall past the end, so the mean covers only the
        // channels actually read.
        if (low + 1 >= bytes.size) break
        // Little-endian: the low byte is read unsigned and the high byte signed, so bytes 0x00,
        // 0x80 decode to -32768.
        val value =
            ((bytes[low].toInt() and 0xff) or
                (bytes[low + 1].toInt() shl 8)).toShort().toInt()
        sum += value
        count += 1
    }
    // Integer division truncates toward zero: channels 3 and -4 mix to -1/2, which is 0.
    return if (count <= 0) 0 else sum / count
}

private fun voiceCallAbsSample(sample: Int): Int {
    // Gives 32768 for the most negative 16-bit value.
    return if (sample == Short.MIN_VALUE.toInt()) {
        Short.MAX_VALUE.toInt() + 1
    } else {
        abs(sample)
    }
}

private fun voiceCallSampleSign(sample: Int): Int {
    return when {
        sample > VoiceCallEchoSignThreshold -> 1
        sample < -VoiceCallEchoSignThreshold -> -1
        else -> 0
    }
}
