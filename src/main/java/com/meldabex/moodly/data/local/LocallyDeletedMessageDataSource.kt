package com.meldabex.moodly.data.local

/** Per-chat set of message ids that were deleted locally. */
interface LocallyDeletedMessageDataSource {
    fun loadDeletedMessageIds(chatId: String): Set<String>
    /**
     * Returns the full deleted set for the chat after the update.
     */
    fun markDeleted(chatId: String, messageIds: Collection<String>): Set<String>
    fun clearChat(chatId: String)
}
