/*
 * Carries auth results from handleResponse to whoever collects them.
 */
package com.meldabex.moodly.integration.wechat

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object WeChatAuthResultBus {
    private val _results = MutableSharedFlow<WeChatAuthResult>(
        replay = 0,
        extraBufferCapacity = 4
    )

    val results = _results.asSharedFlow()

    fun publish(result: WeChatAuthResult) {
        // With no replay, a result emitted while nothing collects is lost. A full four-slot buffer
        // also drops the result silently.
        _results.tryEmit(result)
    }
}
