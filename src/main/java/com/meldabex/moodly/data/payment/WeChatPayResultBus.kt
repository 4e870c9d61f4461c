/*
 * Process-wide relay for WeChat payment outcomes: publish uses tryEmit with no replay, so only
 * collectors of results at that moment receive a result.
 */
package com.meldabex.moodly.data.payment

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object WeChatPayResultBus {
    private val _results = MutableSharedFlow<WeChatPayResult>(extraBufferCapacity = 4)
    val results: SharedFlow<WeChatPayResult> = _results.asSharedFlow()

    fun publish(result: WeChatPayResult) {
        _results.tryEmit(result)
    }
}
