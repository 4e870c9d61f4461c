/*
 * Turns each stored preferences snapshot into youth-mode state using the store's toState extension
 * and passes the result on to the wrapped collector.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class YouthModeStateCollector(
    private val collector: FlowCollector<YouthModeState>,
    private val store: YouthModeStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(with(store) { value.toState() })
    }
}
