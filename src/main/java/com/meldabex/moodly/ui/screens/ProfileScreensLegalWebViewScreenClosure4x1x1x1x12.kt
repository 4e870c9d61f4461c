/*
 * Acts as the WebChromeClient for the legal web view: it turns a page's file-input request into a
 * launch of the activity-result launcher and sends JavaScript console output to logcat. The page's
 * file callback goes into shared MutableState rather than being answered here, because launching
 * only opens the picker and the chosen URIs arrive later.
 */
package com.meldabex.moodly.ui.screens

import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** 将 H5 的文件选择转交给系统选择器，并记录页面控制台输出。 */
class ProfileScreensLegalWebViewScreenClosure4x1x1x1x12 internal constructor(
  private val fileChooser: ManagedActivityResultLauncher<String, List<@JvmWildcard Uri>>,
  private val pendingFileChooserCallback: MutableState<ValueCallback<Array<@JvmWildcard Uri>>?>,
) : WebChromeClient() {
  override fun onShowFileChooser(
    webView: WebView?,
    filePathCallback: ValueCallback<Array<@JvmWildcard Uri>>?,
    fileChooserParams: FileChooserParams?,
  ): Boolean {
    // Only one callback is kept pending; answering the previous one with null closes that request
    // so WebView can open later choosers.
    pendingFileChooserCallback.value?.onReceiveValue(null)
    pendingFileChooserCallback.value = filePathCallback
    val accept = fileChooserParams?.acceptTypes.orEmpty()
    val image = accept.isEmpty() || accept.any { it.isBlank() || it.contains("image", ignoreCase = true) }
    fileChooser.launch(if (image) "image/*" else "*/*")
    // Returning true tells WebView that the stored callback will be answered.
    return true
  }

  override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
    // A null message falls back to the default handling.
    val message = consoleMessage ?: return super.onConsoleMessage(consoleMessage)
    Log.d(
      "MoodlyH5Console",
      "${message.messageLevel()}: ${message.message()} @ ${message.sourceId()}:${message.lineNumber()}",
    )
    // True marks the message as handled, so WebView does not report it again itself.
    return true
  }
}
