/*
 * Collects durable chat state for one chat and merges it into the view model's timeline, along
 * with queued local messages and locally deleted ids.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.data.stream.DurableChatState
import kotlinx.coroutines.flow.FlowCollector

internal class ChatDetailViewModelLoadMessagesClosure1x2(
    private val viewModel: ChatDetailViewModel,
    private val chatId: String,
) : FlowCollector<DurableChatState> {
    override suspend fun emit(state: DurableChatState) {
        if (viewModel.currentChatId != chatId) return
        // Queued entries that the server reports as removed are dropped first, so their ids no
        // longer hide fetched copies in the filter below.
        synchronized(viewModel.messageQueue) {
            viewModel.messageQueue.removeAll { it.id in state.removedIds }
        }
        // The lock is held only while the ids are copied, so the later merge works on a snapshot.
        val queuedIds = synchronized(viewModel.messageQueue) {
            viewModel.messageQueue.map { it.id }.toSet()
        }
        // Fetched copies of queued messages are left out so the queued versions stay. After the
        // merge with the current timeline, removed ids are filtered again because that timeline
        // may still hold them.
        val mergedMessages = state.messages
            .filter { it.id !in queuedIds }
            .filterNot { viewModel.isLocallyDeletedMessage(it.id) }
            .let { ChatHistoryMessageMerger.merge(it, viewModel.currentTimelineMessages()) }
            .filterNot { it.id in state.removedIds }
            .let { viewModel.sortedDistinctTimeline(it) }
        // An empty merge is rendered only when the state is already Success, so a first empty
        // emission does not replace any other state.
        if (mergedMessages.isNotEmpty() || viewModel._uiState.value is UiState.Success) {
            viewModel.renderFetchedMessagesWithQueuedTail(
                mergedMessages,
                viewModel.currentTimelineMessages().isNotEmpty(),
            )
        }
    }
}
