package com.meldabex.moodly.data.local

import kotlinx.coroutines.CoroutineScope

// Archives each candidate source one after another for the given owner and generations.
internal class ChatMediaArchiveStoreScheduleArchiveSourcesClosure(
    private val candidates: List<String>,
    private val store: ChatMediaArchiveStore,
    private val ownerId: String,
    private val expectedGlobalGeneration: Long,
    private val expectedChatGeneration: Long,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter goes unused; candidates run in list order, each archive call finishing
     * before the next starts, and an empty list does nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        for (candidate in candidates) {
            // Every call gets the same generation pair, so all candidates are checked against one
            // snapshot of the generations.
            store.archive(ownerId, candidate, expectedGlobalGeneration, expectedChatGeneration)
        }
    }
}
