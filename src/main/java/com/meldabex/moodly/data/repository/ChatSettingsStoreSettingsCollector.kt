package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects DataStore preferences and emits the chat settings map built from them.
 */
class ChatSettingsStoreSettingsCollector(
    private val collector: FlowCollector<Map<String, ChatSettingsPreference>>,
    private val store: ChatSettingsStore,
) : FlowCollector<Preferences> {
    /**
     * Each preferences snapshot is mapped and forwarded in order; a failure in toSettingsMap
     * propagates to the collector.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(store.toSettingsMap(value))
    }
}
