/*
 * Receives JSON messages from page script through a WebView JavaScript interface, reads method,
 * callbackId and params, and hands each known method to one of the constructor-supplied callbacks
 * on the main thread. Each request is meant to be answered by calling reply with the same
 * callbackId, a code (0 for ok, 400, 404 or 500 for failures) and a message. Callbacks that start
 * asynchronous work receive the callbackId and answer later themselves, so those branches reply
 * only when the work could not be started.
 */
package com.meldabex.moodly.ui.screens

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

import org.json.JSONObject

/**
 * Each Boolean callback reports whether the request was handled or started, and a false result
 * becomes an error reply below.
 */
internal class MoodlyAndroidJSBridge(
    private val getEnv: () -> Map<String, Any?>,
    private val setTitle: (title: String) -> Boolean,
    private val close: () -> Boolean,
    private val openExternalUrl: (url: String) -> Boolean,
    private val openWebView: (title: String, url: String, source: String, activityId: String?) -> Boolean,
    private val openNativeRoute: (route: String, payload: Map<String, Any?>) -> Boolean,
    private val pickImage: (callbackId: String) -> Boolean,
    private val downloadImage: (url: String, fileName: String?, callbackId: String) -> Boolean,
    private val saveMediaToAlbum: (urls: List<String>, mediaType: String, fileNames: List<String?>, callbackId: String) -> Boolean,
    private val readClipboard: (callbackId: String) -> Boolean,
    private val trackEvent: (payload: Map<String, Any?>) -> Unit,
    private val reply: (callbackId: String, code: Int, message: String, data: Map<String, Any?>) -> Unit,
) {
    /**
     * Bound to the main looper, so handler callbacks run on the main thread rather than on the
     * thread WebView uses for JavaScript interface calls.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Entry point for H5 messages; each supported method is dispatched to the main thread.
    @JavascriptInterface
    fun postMessage(rawMessage: String) {
        try {
            val payload = JSONObject(rawMessage)
            val method = payload.optString("method")
            val callbackId = payload.optString("callbackId")
            // A missing or non-object params value becomes an empty map.
            val params = payload.optJSONObject("params")?.toMap().orEmpty()
            // Without a callbackId no reply can be addressed, so such messages are dropped
            // silently, even when the method is known.
            if (callbackId.isBlank()) return
            when (method) {
                "getEnv" -> postBridgeAction(callbackId) {
                    reply(callbackId, 0, "ok", getEnv())
                }
                "setTitle" -> postBridgeAction(callbackId) {
                    val title = params["title"]?.toString().orEmpty()
                    val handled = setTitle(title)
                    reply(callbackId, if (handled) 0 else 404, if (handled) "ok" else "unsupported", emptyMap())
                }
                "close" -> postBridgeAction(callbackId) {
                    val handled = close()
                    reply(callbackId, if (handled) 0 else 404, if (handled) "ok" else "unsupported", emptyMap())
                }
                "openExternalUrl" -> postBridgeAction(callbackId) {
                    val url = params["url"]?.toString().orEmpty()
                    val ok = openExternalUrl(url)
                    reply(callbackId, if (ok) 0 else 500, if (ok) "ok" else "open_failed", emptyMap())
                }
                "openWebView" -> postBridgeAction(callbackId) {
                    val url = params["url"]?.toString().orEmpty()
                    // The && short-circuits, so a url rejected by isBridgeHttpUrl never reaches
                    // openWebView. Both that case and a false handler result give 400 invalid_url.
                    // A missing activityId stays null.
                    val ok = url.isBridgeHttpUrl() && openWebView(
                        params["title"]?.toString().orEmpty(),
                        url,
                        params["source"]?.toString().orEmpty(),
                        params["activityId"]?.toString(),
                    )
                    reply(callbackId, if (ok) 0 else 400, if (ok) "ok" else "invalid_url", emptyMap())
                }
                "openNativeRoute" -> postBridgeAction(callbackId) {
                    val route = params["route"]?.toString().orEmpty()
                    // The whole params map is passed on, so it still contains the route key.
                    val handled = openNativeRoute(route, params)
                    reply(callbackId, if (handled) 0 else 404, if (handled) "ok" else "unsupported_route", emptyMap())
                }
                "pickImage" -> postBridgeAction(callbackId) {
                    // A successful start sends no reply here, because the picker answers later
                    // using the callbackId. Only a failure to start is answered at once.
                    val started = pickImage(callbackId)
                    if (!started) reply(callbackId, 500, "picker_unavailable", emptyMap())
                }
                "downloadImage", "saveImage" -> postBridgeAction(callbackId) {
                    val url = params["url"]?.toString().orEmpty()
                    // The camelCase fileName key is used first, then snake_case file_name, and
                    // null if neither is present.
                    val fileName = params["fileName"]?.toString() ?: params["file_name"]?.toString()
                    val started = downloadImage(url, fileName, callbackId)
                    if (!started) reply(callbackId, 400, "invalid_image_url", emptyMap())
                }
                "saveMediaToAlbum" -> postBridgeAction(callbackId) {
                    val urls = params["urls"].toBridgeStringList()
                    val fileNames = params["file_names"].toBridgeNullableStringList()
                    // A missing media_type becomes an empty string, and "VIDEO" arrives as
                    // "video".
                    val mediaType = params["media_type"]?.toString()?.lowercase().orEmpty()
                    val started = saveMediaToAlbum(urls, mediaType, fileNames, callbackId)
                    if (!started) reply(callbackId, 400, "invalid_media_payload", emptyMap())
                }
                "readClipboard" -> postBridgeAction(callbackId) {
                    val started = readClipboard(callbackId)
                    if (!started) reply(callbackId, 500, "clipboard_unavailable", emptyMap())
                }
                "trackEvent" -> postBridgeAction(callbackId) {
                    trackEvent(params)
                    // The reply is always ok once trackEvent returns without throwing.
                    reply(callbackId, 0, "ok", emptyMap())
                }
                else -> reply(callbackId, 404, "unsupported_method", emptyMap())
            }
        } catch (error: Throwable) {
            Log.w("MoodlyH5Bridge", "postMessage_failed", error)
        }
    }

    /**
     * Runs the action later on the main thread. If it throws, the error is logged with the
     * callbackId and a 500 bridge_handler_failed reply is sent, so the page's callback still
     * receives an answer.
     */
    private fun postBridgeAction(callbackId: String, action: () -> Unit) {
        mainHandler.post {
            try {
                action()
            } catch (error: Throwable) {
                Log.w("MoodlyH5Bridge", "handler_failed callbackId=$callbackId", error)
                reply(callbackId, 500, "bridge_handler_failed", emptyMap())
            }
        }
    }
}
