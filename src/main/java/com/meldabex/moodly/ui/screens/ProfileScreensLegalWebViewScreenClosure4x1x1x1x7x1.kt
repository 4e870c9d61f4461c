/*
 * Written as a suspend lambda on CoroutineScope so it can be handed to a coroutine launcher; it
 * awaits saveH5ImageToGallery and answers the page's bridge call identified by callbackId.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** 保存 H5 图片到相册，并把结果回传给页面。 */
internal class ProfileScreensLegalWebViewScreenClosure4x1x1x1x7x1(
  private val context: Context,
  private val imageUrl: String,
  private val fileName: String,
  private val callbackId: String,
  private val webViewRef: MutableState<WebView?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The web view is read from shared state only after the save completes, so no reply is sent if
    // it was cleared meanwhile; failures reply code 1005 without the exception details.
    saveH5ImageToGallery(context, imageUrl, fileName).fold(
      onSuccess = { uri ->
        webViewRef.value?.let { webView ->
          webView.replyMoodlyBridge(callbackId, data = mapOf("saved" to true, "uri" to uri))
        }
      },
      onFailure = {
        webViewRef.value?.let { webView ->
          webView.replyMoodlyBridge(callbackId, code = 1005, msg = "image_save_failed")
        }
      },
    )
  }
}
