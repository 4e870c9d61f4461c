package com.meldabex.moodly.ui.chat

import android.os.ParcelFileDescriptor
import android.speech.SpeechRecognizer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

// Cancellation handler: marks the recognition as finished and releases the decoder, pipe and recognizer.
internal class ChatVoiceTranscriberRecognizeFromDecodedAudioClosure2x1(
    private val didResume: AtomicReference<Boolean?>,
    private val decodeJob: Job,
    private val readFd: ParcelFileDescriptor,
    private val recognizer: SpeechRecognizer,
) : (Throwable?) -> Unit { override fun invoke(cause: Throwable?) { didResume.set(true); ChatVoiceTranscriber.closeResources(decodeJob, readFd, recognizer) } }
