/*
 * Stops a chat watch when invoked with a collector and an optional cause. If the atomic reference
 * holds a pair, that pair is passed to unwatchChat.
 */
package com.meldabex.moodly.data.stream

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

internal class ReliableMessageDeliveryObserveClosure3(
    private val watch: AtomicReference<Pair<String, String>?>,
    private val delivery: ReliableMessageDelivery
) : suspend (FlowCollector<DurableChatState>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<DurableChatState>, cause: Throwable?) {
        // A null reference value skips the call, and the cause does not change the outcome.
        watch.get()?.let { delivery.unwatchChat(it) }
    }
}
