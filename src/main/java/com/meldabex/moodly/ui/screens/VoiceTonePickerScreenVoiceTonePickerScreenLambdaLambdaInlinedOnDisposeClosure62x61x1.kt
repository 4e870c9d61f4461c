/*
 * Serves as DisposableEffect cleanup in the tone picker screen and detaches the captured lifecycle
 * observer from its owner.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class VoiceTonePickerScreenVoiceTonePickerScreenLambdaLambdaInlinedOnDisposeClosure62x61x1(
  private val owner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  public override fun dispose() {
    // Removes the observer instance captured at construction.
    owner.lifecycle.removeObserver(observer)
  }
}
