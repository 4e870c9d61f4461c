/*
 * Error handler for the durable chat state stream that emits nothing and ends the flow quietly on
 * any failure.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.stream.DurableChatState
import kotlinx.coroutines.flow.FlowCollector

internal class ChatDetailViewModelLoadMessagesClosure1x1 :
    suspend (FlowCollector<DurableChatState>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<DurableChatState>,
        error: Throwable,
    ) {
        // Errors from the durable state stream are ignored.
    }
}
