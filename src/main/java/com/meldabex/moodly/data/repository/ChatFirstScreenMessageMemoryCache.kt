/*
 * Keeps an in-memory, least-recently-used snapshot of the newest messages of up to 24 chats, so a
 * chat screen can show a first page before loading. Chat ids are trimmed on every access, and each
 * method synchronizes on the object.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.MessagePage

object ChatFirstScreenMessageMemoryCache {
    private const val MaxCachedChats = 24
    /**
     * The access-order flag true makes get move an entry to the newest position, so
     * removeEldestEntry drops the least recently used chat once a 25th is added.
     */
    private val snapshots = object : LinkedHashMap<String, MessagePage>(
        MaxCachedChats,
        0.75f,
        true,
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MessagePage>?): Boolean {
            return size > MaxCachedChats
        }
    }

    @Synchronized
    fun get(chatId: String): MessagePage? = snapshots[chatId.trim()]

    @Synchronized
    fun put(chatId: String, page: MessagePage) {
        val normalizedChatId = chatId.trim()
        // Blank ids and empty pages are ignored, and any existing snapshot for that chat stays in
        // place.
        if (normalizedChatId.isBlank() || page.items.isEmpty()) return
        // A 30-message page keeps its last 20 and sets hasMore to true because older messages were
        // cut. Its oldestFetchedMessageId becomes the id of the first kept message. Pages of 20 or
        // fewer are stored unchanged.
        val firstScreenPage = if (page.items.size <= 20) {
            page
        } else {
            val firstScreenItems: List<Message> = page.items.takeLast(20)
            page.copy(items = firstScreenItems, hasMore = true, oldestFetchedMessageId = firstScreenItems.firstOrNull()?.id)
        }
        snapshots[normalizedChatId] = firstScreenPage
    }

    @Synchronized
    fun clear(chatId: String) {
        snapshots.remove(chatId.trim())
    }

    @Synchronized
    fun clearAll() {
        snapshots.clear()
    }
}
