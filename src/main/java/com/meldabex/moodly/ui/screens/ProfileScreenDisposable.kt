/*
 * Effect disposal result that only writes a debug log line when the profile screen's effect is
 * disposed.
 */
package com.meldabex.moodly.ui.screens

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult

internal class ProfileScreenDisposable : DisposableEffectResult {
    override fun dispose() {
        Log.d("MoodlyProfile", "ProfileScreen dispose")
    }
}
