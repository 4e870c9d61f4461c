/*
 * Acts as the cleanup result of a DisposableEffect and detaches one lifecycle observer from its
 * owner.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class VoiceTonePickerScreenVoiceCloneAssetCreationScreenLambdaLambdaInlinedOnDisposeClosure204x203x1(
  private val owner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  public override fun dispose() {
    // Removes the exact observer given at construction, so its lifecycle events stop.
    owner.lifecycle.removeObserver(observer)
  }
}
