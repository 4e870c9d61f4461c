/*
 * Shows a dialog that hosts a WebView on the human-check page at url. A JavaScript bridge is
 * registered under TURNSTILE_JS_BRIDGE_NAME so the page can hand back a token or a failure
 * message. The AndroidView factory builds the WebView once, and later recompositions only reload
 * it when url changes. The caller learns the outcome through onToken, onError and onDismiss;
 * isSubmitting only adds a spinner to the header.
 */
package com.meldabex.moodly.ui.screens

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog

/** Name under which the human-check page reaches [TurnstileBridge]. */
internal const val TURNSTILE_JS_BRIDGE_NAME = "MoodlyTurnstile"

/**
 * The human-check page the server asks for before it sends an SMS code. The page reports through
 * [TurnstileBridge]; its callbacks arrive on a WebView thread and are moved to the main thread
 * here. A new [url] (the attempt counter) loads a fresh page.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun TurnstileChallengeDialog(
    url: String,
    isSubmitting: Boolean,
    onToken: (String) -> Unit,
    onDismiss: () -> Unit,
    onError: (String) -> Unit,
) {
    // These lambdas are held as State because the bridge is built once in the factory. Reading
    // .value at call time means the bridge always calls the lambdas from the newest composition,
    // not the ones captured when the WebView was created.
    val currentOnToken = rememberUpdatedState(onToken)
    val currentOnError = rememberUpdatedState(onError)
    // Back, outside taps and the close button all go to onDismiss. The dialog keeps no visibility
    // state of its own, so the caller must stop showing it.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "人机验证", modifier = Modifier.weight(1f))
                    if (isSubmitting) {
                        // The spinner sits beside the title only while the caller reports a
                        // submission in flight; the page stays live underneath.
                        CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
                    }
                    TextButton(onClick = onDismiss) { Text("关闭") }
                }
                AndroidView(
                    factory = { context ->
                        val mainHandler = Handler(Looper.getMainLooper())
                        WebView(context).apply {
                            // A plain WebViewClient keeps links and redirects inside this WebView
                            // instead of handing them to an external browser.
                            webViewClient = WebViewClient()
                            settings.javaScriptEnabled = true
                            // The bridge is registered before loadUrl because an injected
                            // interface only becomes visible to pages loaded after it is added.
                            addJavascriptInterface(
                                TurnstileBridge(
                                    onToken = { token -> mainHandler.post { currentOnToken.value(token) } },
                                    onFailure = { message -> mainHandler.post { currentOnError.value(message) } },
                                ),
                                TURNSTILE_JS_BRIDGE_NAME,
                            )
                            loadUrl(url)
                        }
                    },
                    update = { webView ->
                        if (webView.url != null && webView.url != url) {
                            // The page is reloaded only when it already has a url and the caller's
                            // url differs. A null url is skipped, which leaves the factory's own
                            // first load to run.
                            webView.loadUrl(url)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(320.dp),
                )
            }
        }
    }
}
