/*
 * Cleanup returned from a DisposableEffect: when the effect is disposed, it removes the lifecycle
 * observer so it stops receiving events.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class SubscriptionScreenSubscriptionScreenLambdaLambdaInlinedOnDisposeClosure30x29x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
