package com.meldabex.moodly.data.repository

/**
 * Writes the mapped settings into [ChatSettingsStore]'s settings state.
 */
class ChatSettingsStoreClosure1x2(private val store: ChatSettingsStore) :
    suspend (Map<String, ChatSettingsPreference>) -> Unit {
    override suspend fun invoke(settings: Map<String, ChatSettingsPreference>) {
        // Replaces the whole map rather than merging, so keys absent from the new settings
        // disappear from the state.
        store._settings.value = settings
    }
}
