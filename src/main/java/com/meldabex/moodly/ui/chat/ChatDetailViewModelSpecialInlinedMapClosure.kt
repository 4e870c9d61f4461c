/*
 * A cold Flow: each collect subscribes to the upstream youth-mode flow again and emits only its
 * isEnabled flag, one Boolean per upstream value.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.repository.YouthModeState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 将 [YouthModeState] 映射为是否开启，并转发给下游。 */
class ChatDetailViewModelSpecialInlinedMapClosure(
    private val upstream: Flow<YouthModeState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { value -> collector.emit(value.isEnabled) }
    }
}
