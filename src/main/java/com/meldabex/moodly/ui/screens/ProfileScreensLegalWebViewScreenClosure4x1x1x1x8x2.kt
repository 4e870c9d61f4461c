/*
 * Runs as a coroutine body that saves the given URLs to the gallery, then answers the page's
 * callback with lists of the saved and failed URLs.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class ProfileScreensLegalWebViewScreenClosure4x1x1x1x8x2(
    private val context: Context,
    private val urls: List<String>,
    private val mediaType: String,
    private val fileNames: List<String>,
    private val callbackId: String,
    private val webViewRef: MutableState<WebView?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = saveH5MediaToGallery(
            context = context,
            urls = urls,
            mediaType = mediaType,
            fileNames = fileNames
        )
        // Code 0 and "ok" only when nothing failed; otherwise 1005, with "media_save_failed" if
        // nothing was saved and the partial message if something was, e.g. 2 saved and 1 failed
        // gives partial. A null WebView skips the reply.
        webViewRef.value?.replyMoodlyBridge(
            callbackId = callbackId,
            code = if (result.failedUrls.isEmpty()) 0 else 1005,
            msg = if (result.failedUrls.isEmpty()) "ok" else if (result.savedUrls.isEmpty()) "media_save_failed" else "media_save_partial_failed",
            data = h5MediaSaveResult(result.savedUrls, result.failedUrls)
        )
    }
}
