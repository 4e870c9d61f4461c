/*
 * Listens to one Android SpeechRecognizer session and ends it on an error or a final result. The
 * outcome goes to ChatVoiceTranscriber.finish together with the shared didResume flag, the
 * suspended continuation, the decode job, the pipe's read end and the recognizer. The ready,
 * speech-boundary, RMS, buffer, partial-result and event callbacks do nothing, so only onError and
 * onResults affect what the caller gets.
 */
package com.meldabex.moodly.ui.chat

import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

class ChatVoiceTranscriberRecognizeFromDecodedAudioClosure2x2(
    private val didResume: AtomicReference<Boolean?>,
    private val continuation: CancellableContinuation<ChatVoiceTranscript?>,
    private val decodeJob: Job,
    private val readFd: ParcelFileDescriptor,
    private val recognizer: SpeechRecognizer,
    private val provider: String,
) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) = Unit
    override fun onBeginningOfSpeech() = Unit
    override fun onRmsChanged(rmsdB: Float) = Unit
    override fun onBufferReceived(buffer: ByteArray?) = Unit
    override fun onEndOfSpeech() = Unit
    /**
     * The error code is not passed on; every error ends the session with a null transcript.
     */
    override fun onError(error: Int) {
        ChatVoiceTranscriber.finish(
            didResume = didResume,
            continuation = continuation,
            decodeJob = decodeJob,
            readFd = readFd,
            recognizer = recognizer,
            transcript = null,
        )
    }

    /**
     * Only the top hypothesis and its first score are used; a null bundle or a missing list leaves
     * the input to cleanTranscript null.
     */
    override fun onResults(results: Bundle?) {
        val text = ChatVoiceTranscriber.cleanTranscript(
            results
                ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                ?.firstOrNull(),
        )
        // Negative scores become null: a first score of -1f gives confidence = null, while 0.8f is
        // kept.
        val confidence = results
            ?.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES)
            ?.firstOrNull()
            ?.takeIf { it >= 0f }
        // When cleanTranscript returns null, no ChatVoiceTranscript is built and null is handed
        // on, even if a confidence was found.
        ChatVoiceTranscriber.finish(
            didResume = didResume,
            continuation = continuation,
            decodeJob = decodeJob,
            readFd = readFd,
            recognizer = recognizer,
            transcript = text?.let {
                ChatVoiceTranscript(
                    text = it,
                    confidence = confidence,
                    provider = provider,
                )
            },
        )
    }

    override fun onPartialResults(partialResults: Bundle?) = Unit
    override fun onEvent(eventType: Int, params: Bundle?) = Unit
}
