/*
 * Serves as the dispose step of a screen effect and logs how long the WebView stayed open once it
 * closes.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.integration.analytics.GlobalAnalytics

import androidx.compose.runtime.DisposableEffectResult

class ProfileScreensLegalWebViewScreenLambdaLambdaInlinedOnDisposeClosure322x321x1(
    private val startedAt: Long,
    private val source: String,
    private val webViewParams: Map<String, Any?>
) : DisposableEffectResult {
    override fun dispose() {
        // Clamped at zero so a clock change can't give a negative duration; only the
        // profile_activity source is tracked.
        val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(0L)
        if (source == "profile_activity") {
            GlobalAnalytics.trackEvent(
                "activity_webview_close",
                webViewParams + mapOf(
                    "duration_ms" to durationMs,
                    "exit_type" to "close"
                )
            )
        }
    }
}
