/*
 * Keeps one in-memory map of chat items by id, shared as a singleton. Writers replace, add, remove
 * or transform entries through atomic updates. observe exposes one chat's item.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.ChatItem

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

@Singleton
class ChatSourceStore @Inject constructor() {
    private val _chats = MutableStateFlow<Map<String, ChatItem>>(emptyMap())
    val chats: StateFlow<Map<String, ChatItem>> = _chats.asStateFlow()

    /**
     * Emits null while the id is absent. distinctUntilChanged drops items equal to the last one,
     * so edits to other chats do not re-emit.
     */
    fun observe(chatId: String): Flow<ChatItem?> =
        chats.map { it[chatId] }.distinctUntilChanged()

    fun replaceAll(items: List<ChatItem>) {
        // When ids repeat, associateBy keeps the last item.
        _chats.value = items.associateBy { it.id }
    }

    fun upsert(chat: ChatItem) {
        _chats.update { it + (chat.id to chat) }
    }

    fun remove(chatId: String) {
        _chats.update { it - chatId }
    }

    fun updateChat(chatId: String, transform: (ChatItem) -> ChatItem) {
        _chats.update { current ->
            val chat = current[chatId] ?: return@update current
            current + (chatId to transform(chat))
        }
    }

    /**
     * Applies to every chat whose character_uid matches.
     */
    fun updateAvailability(characterUid: String, availability: String) {
        _chats.update { current ->
            current.mapValues { (_, chat) ->
                if (chat.character_uid == characterUid) {
                    chat.copy(availability = availability)
                } else {
                    chat
                }
            }
        }
    }
}
