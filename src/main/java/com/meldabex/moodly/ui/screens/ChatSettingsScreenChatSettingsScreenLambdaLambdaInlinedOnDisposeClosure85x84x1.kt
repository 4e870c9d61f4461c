/*
 * Cleanup result of a Compose disposable effect; on dispose it passes the shared player state
 * holder, not its current value, to a release extension.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** 离开组合时释放语音预览播放器。 */
class ChatSettingsScreenChatSettingsScreenLambdaLambdaInlinedOnDisposeClosure85x84x1(
  private val voicePreviewPlayer: MutableState<android.media.MediaPlayer?>
) : DisposableEffectResult {
  override fun dispose() {
    voicePreviewPlayer.chatSettingsScreenReleaseVoicePreviewPlayer()
  }
}
