/*
 * Saves a pending multi-file media request to the gallery and reports the per-URL results to the
 * page, using the callback id stored in the request.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class ProfileScreensLegalWebViewScreenLegacyImageDownloadPermissionClosure1x1x4x1(
    private val context: Context,
    private val pendingRequest: H5MediaDownloadRequest,
    private val webViewRef: MutableState<WebView?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = saveH5MediaToGallery(
            context = context,
            urls = pendingRequest.urls,
            mediaType = pendingRequest.mediaType,
            fileNames = pendingRequest.fileNames
        )
        // Same rule as the other media saver: 0 and "ok" when nothing failed, otherwise 1005 with
        // a full or partial failure message, depending on whether anything was saved.
        webViewRef.value?.replyMoodlyBridge(
            callbackId = pendingRequest.callbackId,
            code = if (result.failedUrls.isEmpty()) 0 else 1005,
            msg = if (result.failedUrls.isEmpty()) "ok" else if (result.savedUrls.isEmpty()) "media_save_failed" else "media_save_partial_failed",
            data = h5MediaSaveResult(result.savedUrls, result.failedUrls)
        )
    }
}
