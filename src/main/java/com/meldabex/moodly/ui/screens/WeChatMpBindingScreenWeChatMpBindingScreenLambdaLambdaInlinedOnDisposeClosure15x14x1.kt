/*
 * Serves as DisposableEffect cleanup for the WeChat binding screen and calls stopPolling on the
 * captured view model on disposal.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.meldabex.moodly.ui.wechat.WeChatMpBindingViewModel

class WeChatMpBindingScreenWeChatMpBindingScreenLambdaLambdaInlinedOnDisposeClosure15x14x1(
  private val viewModel: WeChatMpBindingViewModel,
) : DisposableEffectResult {
  public override fun dispose() {
    viewModel.stopPolling()
  }
}
