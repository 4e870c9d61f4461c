/*
 * Serves as DisposableEffect cleanup in the tone picker screen and hands both shared states to
 * releaseVoiceTonePickerPlayer.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class VoiceTonePickerScreenVoiceTonePickerScreenLambdaLambdaInlinedOnDisposeClosure68x67x1(
  private val playerState: MutableState<ExoPlayer?>,
  private val playingPreviewKeyState: MutableState<String?>,
) : DisposableEffectResult {
  public override fun dispose() {
    // Passes the state holders, not their values, so the release works on the current player and
    // preview key.
    releaseVoiceTonePickerPlayer(playerState, playingPreviewKeyState)
  }
}
