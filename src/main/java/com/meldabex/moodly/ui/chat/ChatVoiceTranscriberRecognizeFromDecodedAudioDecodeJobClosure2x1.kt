package com.meldabex.moodly.ui.chat

import android.os.ParcelFileDescriptor
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Decodes the audio file into PCM and writes it to the pipe read by the recognizer.
internal class ChatVoiceTranscriberRecognizeFromDecodedAudioDecodeJobClosure2x1(
    private val file: File,
    private val writeFd: ParcelFileDescriptor?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * writeFd must be non-null when the job runs, or it throws before decoding.
     */
    override suspend fun invoke(scope: CoroutineScope) = ChatVoiceTranscriber.writeDecodedPcm(file, writeFd!!)
}
