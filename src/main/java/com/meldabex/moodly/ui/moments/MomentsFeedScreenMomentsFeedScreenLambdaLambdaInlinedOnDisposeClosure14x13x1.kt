/*
 * Removes the given observer from the owner's lifecycle when the disposable effect leaves
 * composition, so the observer does not outlive the screen.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MomentsFeedScreenMomentsFeedScreenLambdaLambdaInlinedOnDisposeClosure14x13x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
