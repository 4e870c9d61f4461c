package com.meldabex.moodly.ui.chat

import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.ParcelFileDescriptor
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Transcribes a recorded voice clip on the device: the clip is decoded to 16-bit PCM and fed to
 * the platform speech recognizer through a pipe. Null means no transcript (no recognizer, an
 * unreadable clip, a recognizer error or the time limit).
 */
object ChatVoiceTranscriber {

    /** Sample rate and channel count of the clip's first audio track. */
    data class AudioSourceInfo(
        val sampleRate: Int,
        val channelCount: Int,
    )

    suspend fun transcribe(context: Context, file: File, durationSeconds: Double): ChatVoiceTranscript? {
        if (!file.exists() || file.length() <= 0L) return null
        val sourceInfo = withContext(Dispatchers.IO) { readSourceInfo(file) } ?: return null
        // The recognizer gets the clip's own length plus six seconds.
        val timeoutMillis = (durationSeconds * 1000).toLong().coerceAtLeast(0L) + 6_000L
        // SpeechRecognizer must be created and driven on the main thread.
        return withContext(
            Dispatchers.Main,
            ChatVoiceTranscriberTranscribeClosure2(context, timeoutMillis, file, sourceInfo)
        )
    }

    internal fun createRecognizer(context: Context): Pair<SpeechRecognizer, String>? {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) return null
        return runCatching { SpeechRecognizer.createSpeechRecognizer(context) }.getOrNull()
            ?.let { it to "android_speech" }
    }

    internal suspend fun recognizeFromDecodedAudio(
        context: Context,
        file: File,
        info: AudioSourceInfo,
        recognizer: SpeechRecognizer,
        provider: String,
    ): ChatVoiceTranscript? = coroutineScope {
        val (readFd, writeFd) = ParcelFileDescriptor.createPipe()
        val decodeJob = launch(
            Dispatchers.IO,
            block = ChatVoiceTranscriberRecognizeFromDecodedAudioDecodeJobClosure2x1(file, writeFd)
        )
        val didResume = AtomicReference<Boolean?>(null)
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(
                ChatVoiceTranscriberRecognizeFromDecodedAudioClosure2x1(didResume, decodeJob, readFd, recognizer)
            )
            recognizer.setRecognitionListener(
                ChatVoiceTranscriberRecognizeFromDecodedAudioClosure2x2(
                    didResume, continuation, decodeJob, readFd, recognizer, provider
                )
            )
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.packageName)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, readFd)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, info.channelCount)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, info.sampleRate)
            runCatching { recognizer.startListening(intent) }.onFailure {
                finish(didResume, continuation, decodeJob, readFd, recognizer, null)
            }
        }
    }

    /** Resolves the wait once; later calls only find the resources already released. */
    internal fun finish(
        didResume: AtomicReference<Boolean?>,
        continuation: CancellableContinuation<ChatVoiceTranscript?>,
        decodeJob: Job,
        readFd: ParcelFileDescriptor,
        recognizer: SpeechRecognizer,
        transcript: ChatVoiceTranscript?,
    ) {
        if (didResume.getAndSet(true) == true) return
        closeResources(decodeJob, readFd, recognizer)
        if (continuation.isActive) continuation.resume(transcript)
    }

    internal fun closeResources(decodeJob: Job, readFd: ParcelFileDescriptor, recognizer: SpeechRecognizer) {
        decodeJob.cancel()
        runCatching { readFd.close() }
        runCatching { recognizer.cancel() }
        runCatching { recognizer.destroy() }
    }

    /** Trimmed text, or null when nothing was recognized. */
    internal fun cleanTranscript(raw: String?): String? = raw?.trim()?.takeIf { it.isNotBlank() }

    private fun readSourceInfo(file: File): AudioSourceInfo? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(file.absolutePath)
            (0 until extractor.trackCount)
                .map { extractor.getTrackFormat(it) }
                .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                ?.let {
                    AudioSourceInfo(
                        sampleRate = it.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        channelCount = it.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
                    )
                }
        } catch (_: Exception) {
            null
        } finally {
            extractor.release()
        }
    }

    /** Decodes the clip's audio track and writes the PCM into the pipe, closing it at the end. */
    internal fun writeDecodedPcm(file: File, writeFd: ParcelFileDescriptor) {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        ParcelFileDescriptor.AutoCloseOutputStream(writeFd).use { output ->
            try {
                extractor.setDataSource(file.absolutePath)
                val trackIndex = (0 until extractor.trackCount).firstOrNull {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                } ?: return
                val format = extractor.getTrackFormat(trackIndex)
                extractor.selectTrack(trackIndex)
                val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
                codec = decoder
                decoder.configure(format, null, null, 0)
                decoder.start()
                val info = MediaCodec.BufferInfo()
                var inputDone = false
                while (true) {
                    if (!inputDone) {
                        val inputIndex = decoder.dequeueInputBuffer(10_000L)
                        if (inputIndex >= 0) {
                            val buffer = decoder.getInputBuffer(inputIndex)!!
                            val size = extractor.readSampleData(buffer, 0)
                            if (size < 0) {
                                decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                decoder.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val outputIndex = decoder.dequeueOutputBuffer(info, 10_000L)
                    if (outputIndex >= 0) {
                        if (info.size > 0) {
                            val chunk = ByteArray(info.size)
                            decoder.getOutputBuffer(outputIndex)!!.apply { position(info.offset) }.get(chunk)
                            output.write(chunk)
                        }
                        decoder.releaseOutputBuffer(outputIndex, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                    }
                }
            } catch (_: Exception) {
                // A clip that cannot be decoded ends the pipe early; the recognizer then reports
                // no match.
            } finally {
                runCatching { codec?.stop() }
                runCatching { codec?.release() }
                extractor.release()
            }
        }
    }
}
