/*
 * Supports a WebView JavaScript bridge. The injected script posts JSON calls to the native side,
 * and replyMoodlyBridge resolves the page's pending promise by its callbackId. Incoming params are
 * JSONObjects turned into Kotlin maps and lists by toMap, and outgoing data takes the reverse path
 * through toBridgeJson. The remaining helpers check http(s) urls, read string-list params, wrap a
 * picked image, and download images or videos into MediaStore, reporting per-url success as a
 * result map.
 */
package com.meldabex.moodly.ui.screens

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.webkit.WebView
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Injected after each page load: `window.MoodlyBridge.call(method, params)` posts
 * `{method, callbackId, params}` to the native `MoodlyAndroidJSBridge` and resolves with the reply
 * `{callbackId, code, msg, data}` that [replyMoodlyBridge] sends back.
 */
internal const val MoodlyJSBridgeScript = """
(function () {
  if (window.MoodlyBridge && window.MoodlyBridge.__native) return;
  var pending = {};
  var seq = 0;
  function call(method, params) {
    return new Promise(function (resolve) {
      var callbackId = 'cb_' + Date.now() + '_' + (++seq);
      pending[callbackId] = resolve;
      window.MoodlyAndroidJSBridge.postMessage(JSON.stringify({ method: method, callbackId: callbackId, params: params || {} }));
    });
  }
  function onReply(reply) {
    var resolve = pending[reply.callbackId];
    if (!resolve) return;
    delete pending[reply.callbackId];
    resolve(reply);
  }
  window.MoodlyBridge = { __native: true, call: call, __onReply: onReply };
  document.dispatchEvent(new Event('MoodlyBridgeReady'));
})();
"""

/** Name under which the page reaches [MoodlyAndroidJSBridge]. */
internal const val MoodlyJSBridgeName = "MoodlyAndroidJSBridge"

/** Answers one bridge call on the page; posted to the view's thread. */
internal fun WebView.replyMoodlyBridge(
    callbackId: String,
    code: Int = 0,
    msg: String = "ok",
    data: Map<String, Any?> = emptyMap(),
) {
    // data is converted recursively, so nested maps and lists become JSON objects and arrays
    // inside the reply.
    val reply = JSONObject()
        .put("callbackId", callbackId)
        .put("code", code)
        .put("msg", msg)
        .put("data", data.toBridgeJson())
    // The reply is inlined as a JavaScript object literal. The window.MoodlyBridge guard turns the
    // call into a no-op on a page without the bridge. View.post queues the call on the view's UI
    // thread, where evaluateJavascript has to run.
    post { evaluateJavascript("window.MoodlyBridge && window.MoodlyBridge.__onReply($reply);", null) }
}

private fun Map<String, Any?>.toBridgeJson(): JSONObject {
    val json = JSONObject()
    for ((key, value) in this) json.put(key, value.toBridgeJsonValue())
    return json
}

/**
 * null becomes JSONObject.NULL, so the key is kept with a JSON null. Map keys go through toString,
 * and every other value, such as numbers, strings and booleans, is put as is.
 */
private fun Any?.toBridgeJsonValue(): Any = when (this) {
    null -> JSONObject.NULL
    is Map<*, *> -> JSONObject().also { json -> forEach { (k, v) -> json.put(k.toString(), v.toBridgeJsonValue()) } }
    is Iterable<*> -> JSONArray().also { array -> forEach { array.put(it.toBridgeJsonValue()) } }
    else -> this
}

/** Turns the bridge params into plain Kotlin values: objects to maps, arrays to lists. */
internal fun JSONObject.toMap(): Map<String, Any?> {
    val out = linkedMapOf<String, Any?>()
    // opt returns the raw value, which is then converted recursively. {"a":null,"b":[1,{"c":2}]}
    // becomes a=null, b=[1, {c=2}], and the linked map keeps the order keys() returns.
    for (key in keys()) out[key] = opt(key).fromBridgeJsonValue()
    return out
}

/**
 * JSONObject.NULL and Kotlin null both come out as null, so callers check only one absence value.
 */
private fun Any?.fromBridgeJsonValue(): Any? = when (this) {
    null, JSONObject.NULL -> null
    is JSONObject -> toMap()
    is JSONArray -> (0 until length()).map { opt(it).fromBridgeJsonValue() }
    else -> this
}

internal fun String.isBridgeHttpUrl(): Boolean {
    val uri = Uri.parse(trim())
    val scheme = uri.scheme?.lowercase()
    return (scheme == "http" || scheme == "https") && !uri.host.isNullOrBlank()
}

/** A list param, or a single string, as non-blank strings. */
internal fun Any?.toBridgeStringList(): List<String> = when (this) {
    is List<*> -> mapNotNull { it?.toString()?.trim()?.takeIf(String::isNotBlank) }
    is String -> listOfNotNull(trim().takeIf(String::isNotBlank))
    else -> emptyList()
}

/** A list param keeping its positions; blank or null entries stay null. */
internal fun Any?.toBridgeNullableStringList(): List<String?> = when (this) {
    is List<*> -> map { it?.toString()?.trim()?.takeIf(String::isNotBlank) }
    else -> emptyList()
}

/**
 * The triple from readPickedImage is read as bytes, MIME type and file name, in that order. If it
 * returns null, the selection is null too.
 */
internal fun Uri.toH5BridgeImageSelection(context: Context): H5BridgeImageSelection? {
    val picked = readPickedImage(context, this) ?: return null
    return H5BridgeImageSelection(fileName = picked.third, bytes = picked.first, mimeType = picked.second)
}

/**
 * "saved" is true only when nothing failed, so an empty url list reports saved = true with both
 * counts at 0.
 */
internal fun h5MediaSaveResult(savedUrls: List<String>, failedUrls: List<String>): Map<String, Any?> = mapOf(
    "saved" to failedUrls.isEmpty(),
    "savedCount" to savedUrls.size,
    "failedCount" to failedUrls.size,
    "savedUrls" to savedUrls,
    "failedUrls" to failedUrls,
)

/** Downloads one image and adds it to the gallery; the result holds the new item's uri. */
internal suspend fun saveH5ImageToGallery(context: Context, url: String, fileName: String?): Result<String> =
    saveH5MediaItem(context, url, "image", fileName)

/**
 * Urls are saved one after another in order, and one failure does not stop the rest. fileNames is
 * matched by index, so a shorter list gives null names and those items get generated names.
 */
internal suspend fun saveH5MediaToGallery(
    context: Context,
    urls: List<String>,
    mediaType: String,
    fileNames: List<String>,
): H5MediaSaveOutcome {
    val saved = mutableListOf<String>()
    val failed = mutableListOf<String>()
    urls.forEachIndexed { index, url ->
        if (saveH5MediaItem(context, url, mediaType, fileNames.getOrNull(index)).isSuccess) saved += url else failed += url
    }
    return H5MediaSaveOutcome(savedUrls = saved, failedUrls = failed)
}

/**
 * Runs on Dispatchers.IO inside runCatching, so a bad url, a non-2xx status or an insert or stream
 * error comes back as a failed Result instead of a throw. The failure's message is a short code
 * such as invalid_url or http_404.
 */
private suspend fun saveH5MediaItem(
    context: Context,
    url: String,
    mediaType: String,
    fileName: String?,
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        // Fails with "invalid_url" before any connection is opened.
        require(url.isBridgeHttpUrl()) { "invalid_url" }
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // Reading responseCode sends the request. A 404, for example, fails with "http_404".
            check(connection.responseCode in 200..299) { "http_${connection.responseCode}" }
            val isVideo = mediaType == "video"
            val extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url).orEmpty()
            // The MIME type is chosen in order: first the server's Content-Type without parameters
            // ("image/png; charset=x" gives "image/png"), then the type for the url's extension,
            // then image/jpeg or video/mp4.
            val mimeType = connection.contentType?.substringBefore(';')?.trim()?.takeIf { it.contains('/') }
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFromUrl)
                ?: if (isVideo) "video/mp4" else "image/jpeg"
            // The extension follows the chosen MIME type first, so a url ending in .jpeg served as
            // image/png is saved with a png extension.
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                ?: extensionFromUrl.ifBlank { if (isVideo) "mp4" else "jpg" }
            // A blank or missing name falls back to moodly_<millis>.<extension>.
            val displayName = fileName?.trim()?.takeIf(String::isNotBlank)
                ?: "moodly_${System.currentTimeMillis()}.$extension"
            val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // RELATIVE_PATH is set only on Android Q and later. On earlier versions the item
                // goes to the collection's default location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val folder = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "$folder/Moodly")
                }
            }
            val resolver = context.contentResolver
            val target = checkNotNull(resolver.insert(collection, values)) { "insert_failed" }
            try {
                val output = checkNotNull(resolver.openOutputStream(target)) { "open_failed" }
                output.use { out -> connection.inputStream.use { it.copyTo(out) } }
            } catch (error: Throwable) {
                // A failed write deletes the inserted entry so no empty gallery item is left
                // behind, then rethrows so runCatching records the failure.
                resolver.delete(target, null, null)
                throw error
            }
            // The new item's content uri, as a string, is the success value.
            target.toString()
        } finally {
            // Runs on both success and failure, after the copy and any cleanup of the inserted
            // entry.
            connection.disconnect()
        }
    }
}
