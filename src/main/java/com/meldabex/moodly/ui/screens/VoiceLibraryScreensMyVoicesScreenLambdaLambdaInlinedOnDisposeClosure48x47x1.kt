/*
 * Ends a disposable effect by passing the shared player state and the playing preview key to
 * releaseMyVoicesPlayer when the effect leaves composition.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class VoiceLibraryScreensMyVoicesScreenLambdaLambdaInlinedOnDisposeClosure48x47x1(
    private val player: MutableState<AndroidAudioPlayer?>,
    private val playingPreviewKey: MutableState<String?>,
) : DisposableEffectResult {
    override fun dispose() {
        releaseMyVoicesPlayer(player, playingPreviewKey)
    }
}
