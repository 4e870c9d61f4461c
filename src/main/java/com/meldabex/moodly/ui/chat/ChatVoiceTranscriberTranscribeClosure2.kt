/*
 * Runs one transcription attempt: it gets a recognizer paired with its provider name, then decodes
 * and recognizes the file within a time limit.
 */
package com.meldabex.moodly.ui.chat

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class ChatVoiceTranscriberTranscribeClosure2(
    private val context: Context,
    private val timeoutMillis: Long,
    private val file: File,
    private val sourceInfo: ChatVoiceTranscriber.AudioSourceInfo,
) : suspend (CoroutineScope) -> ChatVoiceTranscript? {
    override suspend fun invoke(scope: CoroutineScope): ChatVoiceTranscript? {
        // If no recognizer can be created, the attempt returns null before any timeout starts.
        val recognizerWithProvider = ChatVoiceTranscriber.createRecognizer(context.applicationContext) ?: return null
        // Passing timeoutMillis cancels the recognition and yields null, which looks the same as a
        // failed recognition.
        return withTimeoutOrNull(timeoutMillis) {
            ChatVoiceTranscriber.recognizeFromDecodedAudio(
                context = context.applicationContext,
                file = file,
                info = sourceInfo,
                recognizer = recognizerWithProvider.first,
                provider = recognizerWithProvider.second,
            )
        }
    }
}
