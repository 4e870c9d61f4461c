/*
 * Holds unsent input text per chat id in memory; saving blank text removes the entry, so draftFor
 * then returns an empty string.
 */
package com.meldabex.moodly.ui.screens

internal object ChatInputDraftStore {
    private val draftByChatId = mutableMapOf<String, String>()

    fun draftFor(chatId: String): String {
        return draftByChatId[chatId] ?: ""
    }

    fun save(chatId: String, text: String) {
        if (chatId.isBlank()) return
        if (text.isBlank()) {
            draftByChatId.remove(chatId)
        } else {
            draftByChatId[chatId] = text
        }
    }
}
