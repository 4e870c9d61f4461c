/*
 * Starts watching one chat when invoked with a flow collector. The pair returned by watchChat is
 * stored in the given atomic reference, and the collector is not touched.
 */
package com.meldabex.moodly.data.stream

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

internal class ReliableMessageDeliveryObserveClosure2(
    private val watch: AtomicReference<Pair<String, String>?>,
    private val delivery: ReliableMessageDelivery,
    private val chat: String
) : suspend (FlowCollector<DurableChatState>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<DurableChatState>) {
        // Replaces any pair the reference already held.
        watch.set(delivery.watchChat(chat))
    }
}
