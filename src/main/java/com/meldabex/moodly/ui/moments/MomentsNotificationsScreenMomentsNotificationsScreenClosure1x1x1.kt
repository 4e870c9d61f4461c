/*
 * Collects toast message strings and shows each one as a short Android Toast using the supplied
 * context.
 */
package com.meldabex.moodly.ui.moments

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

internal class MomentsNotificationsScreenMomentsNotificationsScreenClosure1x1x1(
    private val context: Context
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
