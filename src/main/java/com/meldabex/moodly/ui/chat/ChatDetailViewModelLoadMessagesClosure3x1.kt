/*
 * Suspend block that loads the summary of the captured chat id when run; the scope argument is not
 * used.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope

internal class ChatDetailViewModelLoadMessagesClosure3x1(
    private val model: ChatDetailViewModel,
    private val chatId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadChatSummary(chatId)
    }
}
