/*
 * Returned as a DisposableEffect's cleanup, so Compose calls dispose when the effect leaves
 * composition or its keys change.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 离开组合时从生命周期中移除观察者。 */
class ChatSettingsScreenChatSettingsScreenLambdaLambdaInlinedOnDisposeClosure82x81x1(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver
) : DisposableEffectResult {
  override fun dispose() {
    // Without this removal, the observer keeps getting lifecycle events after leaving composition.
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
