/*
 * Mirrors each chat summary into the view model. A null summary also clears the character uid, so
 * character status updates stop matching.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.ChatItem
import kotlinx.coroutines.flow.FlowCollector

internal class ChatDetailViewModelObserveChatSummaryClosure1x1(
    private val viewModel: ChatDetailViewModel,
) : FlowCollector<ChatItem?> {
    override suspend fun emit(summary: ChatItem?) {
        viewModel._chatSummary.value = summary
        viewModel.currentCharacterUid = summary?.character_uid
    }
}
