/*
 * Saves one requested image to the gallery and answers the page's callback, with the stored URI on
 * success or an error code on failure.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class ProfileScreensLegalWebViewScreenLegacyImageDownloadPermissionClosure1x1x3x1(
    private val context: Context,
    private val request: H5ImageDownloadRequest,
    private val webViewRef: MutableState<WebView?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = saveH5ImageToGallery(
            context = context,
            url = request.url,
            fileName = request.fileName
        )
        // On success the reply carries saved=true and the URI from the save. On any failure the
        // page gets code 1005 with image_save_failed, and the exception itself is not passed on.
        result
            .onSuccess { uri ->
                webViewRef.value?.replyMoodlyBridge(
                    callbackId = request.callbackId,
                    data = mapOf("saved" to true, "uri" to uri)
                )
            }
            .onFailure {
                webViewRef.value?.replyMoodlyBridge(
                    callbackId = request.callbackId,
                    code = 1005,
                    msg = "image_save_failed"
                )
            }
    }
}
