/*
 * Page script calls token, whose value is passed on unchanged, or error, whose nullable message is
 * mapped first; both methods run on the WebView's JavaScript thread rather than the main thread.
 */
package com.meldabex.moodly.ui.screens

import android.webkit.JavascriptInterface

/**
 * Turnstile 的 JS 桥：把页面回传的 token 和错误转交给回调。
 */
internal class TurnstileBridge(
    private val onToken: (String) -> Unit,
    private val onFailure: (String) -> Unit
) {
    @JavascriptInterface
    fun token(value: String) {
        onToken(value)
    }

    @JavascriptInterface
    fun error(message: String?) {
        onFailure(mapTurnstileFailureMessage(message))
    }
}
