/*
 * Turns a DataStore Preferences flow into a flow of chat settings maps, converting each emission
 * through the given store.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a DataStore preferences flow to the chat settings map.
 */
class ChatSettingsStoreInvokeSuspendInlinedMapClosure1x1(
    private val flow: Flow<Preferences>,
    private val store: ChatSettingsStore,
) : Flow<Map<String, ChatSettingsPreference>> {
    override suspend fun collect(collector: FlowCollector<Map<String, ChatSettingsPreference>>) {
        // Upstream is subscribed only when this flow is collected.
        flow.collect(ChatSettingsStoreSettingsCollector(collector, store))
    }
}
