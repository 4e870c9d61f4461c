/*
 * Treats a Unit flow as a signal: each emission runs onPublished, and the value itself is ignored.
 */
package com.meldabex.moodly.ui.moments

import kotlinx.coroutines.flow.FlowCollector

internal class MomentComposeScreenMomentComposeScreenClosure2x1x1(private val onPublished: () -> Unit) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onPublished()
    }
}
