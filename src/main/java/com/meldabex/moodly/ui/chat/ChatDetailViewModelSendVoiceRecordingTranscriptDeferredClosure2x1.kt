/*
 * Suspending callable that transcribes a recorded voice file through ChatVoiceTranscriber, using
 * the view model's app context and the given duration, returning null on failure.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.concurrent.CancellationException

internal class ChatDetailViewModelSendVoiceRecordingTranscriptDeferredClosure2x1(
    private val viewModel: ChatDetailViewModel,
    private val file: File,
    private val durationSeconds: Double
) : suspend (CoroutineScope) -> ChatVoiceTranscript? {
    override suspend fun invoke(scope: CoroutineScope): ChatVoiceTranscript? {
        return try {
            ChatVoiceTranscriber.transcribe(viewModel.appContext, file, durationSeconds)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Any failure other than cancellation yields no transcript.
            null
        }
    }
}
