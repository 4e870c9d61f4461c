/*
 * Wraps a pending voice transcript as a suspend block that ignores its scope and returns the
 * transcript once it completes.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class ChatDetailViewModelAwaitVoiceTranscriptForSendClosure3(
    private val transcriptDeferred: Deferred<ChatVoiceTranscript>,
) : suspend (CoroutineScope) -> ChatVoiceTranscript {
    /**
     * If the deferred failed or was cancelled, await rethrows that exception instead of returning.
     */
    override suspend fun invoke(scope: CoroutineScope): ChatVoiceTranscript =
        transcriptDeferred.await()
}
