/*
 * Tracks which chat message's voice clip is loading, playing or queued next, held in Compose state
 * so screens recompose when it changes. A caller runs beginLoading, then registerPlaying with a
 * stop callback once audio runs, then complete when it ends; complete moves the next id of the
 * sequence into queuedPlaybackMessageId, which the screen claims through consumeQueuedPlayback.
 * Starting a different message stops the current one.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ChatVoicePlaybackCoordinator {
    var activeMessageId: String? by mutableStateOf(null)
        private set

    var loadingMessageId: String? by mutableStateOf(null)
        private set

    var queuedPlaybackMessageId: String? by mutableStateOf(null)
        private set

    private val sequentialPlaybackQueue = mutableListOf<String>()
    private var stopActivePlayback: (() -> Unit)? = null

    fun beginLoading(
        messageId: String,
        sequenceIds: List<String>? = null,
    ) {
        if (sequenceIds != null) {
            rebuildSequentialQueue(messageId, sequenceIds)
        }
        if (queuedPlaybackMessageId == messageId) {
            queuedPlaybackMessageId = null
        }
        // A different message taking over stops the old playback; that also clears
        // loadingMessageId, which the next step sets again.
        if (activeMessageId != null && activeMessageId != messageId) {
            stopActivePlaybackOnly()
        }
        loadingMessageId = messageId
    }

    fun consumeQueuedPlayback(messageId: String): Boolean {
        if (queuedPlaybackMessageId != messageId) return false
        queuedPlaybackMessageId = null
        return true
    }

    fun registerPlaying(messageId: String, stop: () -> Unit) {
        if (activeMessageId != null && activeMessageId != messageId) {
            stopActivePlaybackOnly()
        }
        loadingMessageId = null
        activeMessageId = messageId
        stopActivePlayback = stop
    }

    fun stop(messageId: String) {
        clearSequentialQueue()
        if (loadingMessageId == messageId) {
            loadingMessageId = null
        }
        if (activeMessageId == messageId) {
            stopActivePlaybackOnly()
        }
    }

    fun stopActive() {
        clearSequentialQueue()
        stopActivePlaybackOnly()
    }

    /**
     * The fields are cleared before the callback runs, so if it calls back into stop or finish the
     * state is already idle and the callback is not run a second time.
     */
    private fun stopActivePlaybackOnly() {
        val stop = stopActivePlayback
        stopActivePlayback = null
        activeMessageId = null
        loadingMessageId = null
        stop?.invoke()
    }

    fun finish(messageId: String) {
        if (loadingMessageId == messageId) {
            loadingMessageId = null
        }
        if (queuedPlaybackMessageId == messageId) {
            queuedPlaybackMessageId = null
        }
        // Unlike stop, the callback is dropped without being run and the sequence queue is kept,
        // so complete can still advance it.
        if (activeMessageId == messageId) {
            activeMessageId = null
            stopActivePlayback = null
        }
    }

    fun complete(messageId: String) {
        finish(messageId)
        promoteNextSequentialPlaybackIfIdle()
    }

    private fun rebuildSequentialQueue(messageId: String, sequenceIds: List<String>) {
        sequentialPlaybackQueue.clear()
        queuedPlaybackMessageId = null
        val ids = sequenceIds
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        val index = ids.indexOf(messageId)
        // A cleaned list a, b, c with messageId a gives index 0 and queues b and c; for c, the
        // last entry, or an id missing from the list (index -1), nothing is queued.
        if (index in 0 until ids.lastIndex) {
            sequentialPlaybackQueue.addAll(ids.drop(index + 1))
        }
    }

    private fun promoteNextSequentialPlaybackIfIdle() {
        if (activeMessageId == null && loadingMessageId == null && queuedPlaybackMessageId == null) {
            queuedPlaybackMessageId = sequentialPlaybackQueue.removeFirstOrNull()
        }
    }

    private fun clearSequentialQueue() {
        sequentialPlaybackQueue.clear()
        queuedPlaybackMessageId = null
    }
}
