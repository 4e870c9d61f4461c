/*
 * Collects a flow of strings by showing each emitted value as a short toast in the held context.
 */
package com.meldabex.moodly.ui.moments

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

internal class MomentDetailScreenMomentDetailScreenClosure1x1x1(
    private val context: Context,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
