/*
 * Ends a disposable effect by detaching the given lifecycle observer from its owner's lifecycle,
 * so the observer stops receiving lifecycle events once the effect leaves composition.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class VoiceLibraryScreensMyVoicesScreenLambdaLambdaInlinedOnDisposeClosure43x42x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
