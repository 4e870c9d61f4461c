/*
 * Handles refresh requests by chat id: requests for other chats are ignored, and the open chat
 * reloads its settings and then its messages.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class RefreshRequestCollector(
    private val viewModel: ChatDetailViewModel,
) : FlowCollector<String> {
    override suspend fun emit(chatId: String) {
        if (chatId != viewModel.currentChatId) return
        viewModel.loadChatSettings(chatId)
        viewModel.refreshMessages(chatId, false)
    }
}
