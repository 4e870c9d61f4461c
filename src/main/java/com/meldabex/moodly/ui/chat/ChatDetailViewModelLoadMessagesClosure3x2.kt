/*
 * Suspend block that loads settings for the captured chat, passing true only when the restored
 * snapshot had no settings.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope

internal class ChatDetailViewModelLoadMessagesClosure3x2(
    private val model: ChatDetailViewModel,
    private val chatId: String,
    private val restoredSnapshotHasSettings: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadChatSettings(chatId, !restoredSnapshotHasSettings)
    }
}
