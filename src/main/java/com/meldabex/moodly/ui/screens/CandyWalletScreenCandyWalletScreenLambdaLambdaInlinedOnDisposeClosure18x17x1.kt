/*
 * Serves as a DisposableEffect's dispose result: when dispose runs, it removes the given observer
 * from the owner's lifecycle, so lifecycle events no longer reach it.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CandyWalletScreenCandyWalletScreenLambdaLambdaInlinedOnDisposeClosure18x17x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
