/*
 * Keeps, as one shared instance, the id of the chat now open, or null when none, and exposes it as
 * a read-only flow.
 */
package com.meldabex.moodly.ui.chat

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ActiveChatSession @Inject constructor() {
    private val _activeChatId = MutableStateFlow<String?>(null)
    val activeChatId: StateFlow<String?> = _activeChatId.asStateFlow()

    fun enter(chatId: String) {
        _activeChatId.value = chatId
    }

    fun leave(chatId: String?) {
        // The id is cleared only if it still matches, so a late leave from an old chat keeps a
        // newer entry.
        if (_activeChatId.value == chatId) {
            _activeChatId.value = null
        }
    }
}
