/*
 * Ends a DisposableEffect by removing that same observer from the owner's lifecycle, so it stops
 * receiving events once the effect leaves composition.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MomentDetailScreenMomentDetailScreenLambdaLambdaInlinedOnDisposeClosure15x14x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose(): Unit {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
