/*
 * Storage contract for chat settings: per-chat preferences exposed as an observable map keyed by
 * chat id, plus a per-chat cached ChatSettingsResponse that can be read, saved or cleared.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.data.model.ChatSettingsResponse
import kotlinx.coroutines.flow.StateFlow

interface ChatSettingsDataSource {
    val settings: StateFlow<Map<String, ChatSettingsPreference>>

    fun preference(chatId: String): ChatSettingsPreference

    suspend fun setPinned(chatId: String, isPinned: Boolean)

    /**
     * Nullable, so callers must handle a missing cache entry.
     */
    suspend fun cachedSettings(chatId: String): ChatSettingsResponse?

    suspend fun saveCachedSettings(chatId: String, settings: ChatSettingsResponse)

    suspend fun clearCachedSettings(chatId: String)
}
