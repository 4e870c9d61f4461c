/*
 * Calls onBack once for each Unit a collected flow emits; the value itself carries nothing.
 */
package com.meldabex.moodly.ui.moments

import kotlin.Unit

import kotlinx.coroutines.flow.FlowCollector

internal class MomentDetailScreenMomentDetailScreenClosure2x1x1(
    private val onBack: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onBack()
    }
}
