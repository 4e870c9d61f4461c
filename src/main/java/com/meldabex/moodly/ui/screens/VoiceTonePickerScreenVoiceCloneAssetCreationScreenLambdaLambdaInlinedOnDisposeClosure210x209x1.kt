/*
 * Serves as DisposableEffect cleanup in the clone-asset creation screen and hands both shared
 * states to releaseCloneAssetPlayer.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class VoiceTonePickerScreenVoiceCloneAssetCreationScreenLambdaLambdaInlinedOnDisposeClosure210x209x1(
  private val playerState: MutableState<ExoPlayer?>,
  private val playingPreviewKeyState: MutableState<String?>,
) : DisposableEffectResult {
  public override fun dispose() {
    // Passes the state holders rather than their values, so the release reads the current player
    // and preview key.
    releaseCloneAssetPlayer(playerState, playingPreviewKeyState)
  }
}
