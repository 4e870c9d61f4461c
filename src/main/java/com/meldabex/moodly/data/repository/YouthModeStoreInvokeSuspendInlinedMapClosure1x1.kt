/*
 * Exposes stored preferences as a flow of youth-mode state, mapping every snapshot from the source
 * through YouthModeStateCollector.
 */
package com.meldabex.moodly.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class YouthModeStoreInvokeSuspendInlinedMapClosure1x1(
    private val source: Flow<Preferences>,
    private val store: YouthModeStore
) : Flow<YouthModeState> {
    override suspend fun collect(collector: FlowCollector<YouthModeState>) {
        // Nothing is read until collect runs, and each call starts its own collection of the
        // source.
        source.collect(YouthModeStateCollector(collector, store))
    }
}
