/*
 * Serves as the WebViewClient for the legal web view: after each page load it injects the Moodly
 * bridge script, and it reports main-frame load failures through reportLegalWebViewLoadFail,
 * tagged with the analytics page, source and activity id given at construction. Network errors are
 * reported with kind webview and HTTP errors with kind http.
 */
package com.meldabex.moodly.ui.screens

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class ProfileScreensLegalWebViewScreenClosure4x1x1x1x13 internal constructor(
  private val analyticsPage: String,
  private val source: String,
  private val activityId: String,
  private val url: String,
) : WebViewClient() {
  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)
    // This runs after every finished load, including navigations, so each new document gets the
    // bridge; the result callback is null because nothing reads the result.
    view?.evaluateJavascript(MoodlyJSBridgeScript, null)
  }

  override fun onReceivedError(
    view: WebView?,
    request: WebResourceRequest?,
    error: WebResourceError?,
  ) {
    super.onReceivedError(view, request, error)
    // Only subresource failures return early; a null request is still reported, because null ==
    // false is false.
    if (request?.isForMainFrame == false) return
    // When the request has no URL, the constructor URL is used; the error is the WebView error
    // code as text, or unknown.
    reportLegalWebViewLoadFail(
      page = analyticsPage,
      source = source,
      activityId = activityId,
      url = request?.url?.toString() ?: url,
      kind = "webview",
      error = error?.errorCode?.toString() ?: "unknown",
      statusCode = null,
    )
  }

  override fun onReceivedHttpError(
    view: WebView?,
    request: WebResourceRequest?,
    errorResponse: WebResourceResponse?,
  ) {
    super.onReceivedHttpError(view, request, errorResponse)
    if (request?.isForMainFrame == false) return
    // A 404 response gives error http_404 and statusCode 404; with no response object the values
    // are http_error and null.
    reportLegalWebViewLoadFail(
      page = analyticsPage,
      source = source,
      activityId = activityId,
      url = request?.url?.toString() ?: url,
      kind = "http",
      error = errorResponse?.let { "http_${it.statusCode}" } ?: "http_error",
      statusCode = errorResponse?.statusCode,
    )
  }
}
