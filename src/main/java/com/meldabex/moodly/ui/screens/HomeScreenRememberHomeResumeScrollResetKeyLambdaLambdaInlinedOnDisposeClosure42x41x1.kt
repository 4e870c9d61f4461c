/*
 * Acts as the cleanup result of a Compose disposable effect: when the effect leaves composition or
 * restarts, dispose removes the given observer from the owner's lifecycle.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenRememberHomeResumeScrollResetKeyLambdaLambdaInlinedOnDisposeClosure42x41x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
