/*
 * Shows a web page in a WebView and gives it a JavaScript bridge. Through the bridge the page can
 * read its environment, set the top bar title, close the screen, open links or further web
 * screens, pick and upload images, save images or media to the gallery, read the clipboard and log
 * events. The WebView is kept in webViewRef, so launcher results and coroutines started by bridge
 * calls can reply to the page later. Each async call stores its callback id or ValueCallback in a
 * pending state before a launcher starts, and clears it when the result arrives.
 * reportLegalWebViewLoadFail forwards a load failure to GlobalAnalytics.
 */
package com.meldabex.moodly.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.integration.analytics.GlobalAnalytics
import kotlinx.coroutines.launch

/** Reports a main-frame load failure of an in-app web page. */
internal fun reportLegalWebViewLoadFail(
    page: String,
    source: String,
    activityId: String,
    url: String,
    kind: String,
    error: String,
    statusCode: Int?,
) {
    // The resource type is always "webview". The kind becomes the error type and the error string
    // the error code, while source, activity id, URL and the possibly null status code travel in
    // the extra params.
    GlobalAnalytics.trackResourceLoadFail(
        page = page,
        resourceType = "webview",
        errorType = kind,
        errorCode = error,
        params = mapOf(
            "source" to source,
            "activity_id" to activityId,
            "url" to url,
            "status_code" to statusCode,
        ),
    )
}

/** Scheme, host and port all match; a page that links elsewhere gets no access token there. */
private fun String?.isSameOriginAs(other: String): Boolean {
    // A null current URL never matches, so getEnv then hands out an empty token.
    if (this == null) return false
    // Both sides are parsed the same way, so an explicit port must match too: a URL without a port
    // and the same URL with :443 differ, since getPort gives -1 for the first and 443 for the
    // second.
    val current = Uri.parse(this)
    val expected = Uri.parse(other)
    // A URL with no host, such as a relative or opaque one, is rejected even when the expected URL
    // has none either.
    return current.host != null &&
        current.scheme.equals(expected.scheme, ignoreCase = true) &&
        current.host.equals(expected.host, ignoreCase = true) &&
        current.port == expected.port
}

/**
 * True only below API 29 (Q) and only while WRITE_EXTERNAL_STORAGE is not granted. The download
 * bridge calls then park their request and ask for the permission; otherwise they start at once.
 */
private fun Context.needsLegacyStoragePermission(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED

/**
 * An in-app web page (legal documents, activity pages, the invite page) with the H5 bridge:
 * env and token, title, close, external links, other web pages, native routes, image pick and
 * upload, saving images and media to the gallery, clipboard and event tracking.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun LegalWebViewScreen(
    title: String,
    url: String,
    source: String = "legal_webview",
    activityId: String? = null,
    onBack: () -> Unit,
    onNavigateToLegal: (String, String, String, String?) -> Unit = { _, _, _, _ -> },
    onOpenH5NativeRoute: (String, Map<String, Any?>) -> Boolean = { _, _ -> false },
    bridgeViewModel: H5BridgeViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // Coroutines launched on this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on title, so a new title argument resets the heading; the page can replace it
    // afterwards through setTitle.
    val pageTitle = remember(title) { mutableStateOf(title) }
    // Set in the AndroidView factory and cleared in onRelease. Every reply goes through it with
    // ?., so a reply arriving after release is dropped.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Filled by the chrome client built below, then answered by fileChooser or, if the view is
    // released first, with null.
    val pendingFileChooserCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    // Callback id of the page's pickImage call, kept while the system picker is open.
    val pendingPickCallbackId = remember { mutableStateOf<String?>(null) }
    // The image and media download requests wait here while the legacy permission prompt is open.
    // Both share one permission launcher, so its result handler drains both.
    val pendingImageDownload = remember { mutableStateOf<H5ImageDownloadRequest?>(null) }
    val pendingMediaDownload = remember { mutableStateOf<H5MediaDownloadRequest?>(null) }
    // Only the profile_activity source reports as activity_webview; every other source, the
    // default included, reports as legal_webview.
    val analyticsPage = if (source == "profile_activity") "activity_webview" else "legal_webview"
    // Base analytics params, with a null activityId sent as an empty string. trackEvent adds page
    // params on the right of this map, so a page param with the same key wins.
    val webViewParams = remember(analyticsPage, source, activityId, url) {
        mapOf(
            "page" to analyticsPage,
            "source" to source,
            "activity_id" to activityId.orEmpty(),
            "url" to url,
        )
    }

    // Restarts when source or the params change. The start time is taken when the effect starts
    // and handed, with source and params, to the object returned for disposal.
    DisposableEffect(source, webViewParams) {
        ProfileScreensLegalWebViewScreenLambdaLambdaInlinedOnDisposeClosure322x321x1(
            startedAt = System.currentTimeMillis(),
            source = source,
            webViewParams = webViewParams,
        )
    }

    // Serves the page's own file inputs. It passes every picked URI back (an empty array when
    // nothing was picked), then clears the callback so it is not answered twice.
    val fileChooser = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        pendingFileChooserCallback.value?.onReceiveValue(uris.toTypedArray())
        pendingFileChooserCallback.value = null
    }
    // Serves the bridge's pickImage; a result that arrives with no pending id is ignored.
    val bridgeImagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val callbackId = pendingPickCallbackId.value ?: return@rememberLauncherForActivityResult
        // Cleared before any work, so a second result cannot reply to the same id.
        pendingPickCallbackId.value = null
        if (uris.isEmpty()) {
            // Backing out of the picker yields an empty list, which replies with code 1002 and
            // pick_cancelled.
            webViewRef.value?.replyMoodlyBridge(callbackId, code = 1002, msg = "pick_cancelled")
        } else {
            // A non-empty pick goes to the upload closure in a coroutine, along with the view
            // model and webViewRef.
            scope.launch {
                ProfileScreensLegalWebViewScreenImagePickerClosure1x1x1(uris, context, callbackId, bridgeViewModel, webViewRef)(this)
            }
        }
    }
    val legacyStoragePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val imageRequest = pendingImageDownload.value
        val mediaRequest = pendingMediaDownload.value
        // Both requests are taken and cleared first, so one permission answer settles whatever
        // downloads were waiting.
        pendingImageDownload.value = null
        pendingMediaDownload.value = null
        if (!granted) {
            // On denial, each waiting request gets code 1006 and permission_denied.
            imageRequest?.let { webViewRef.value?.replyMoodlyBridge(it.callbackId, code = 1006, msg = "permission_denied") }
            mediaRequest?.let { webViewRef.value?.replyMoodlyBridge(it.callbackId, code = 1006, msg = "permission_denied") }
            return@rememberLauncherForActivityResult
        }
        // After a grant, the image and the media saves run in separate coroutines.
        if (imageRequest != null) {
            scope.launch { ProfileScreensLegalWebViewScreenLegacyImageDownloadPermissionClosure1x1x3x1(context, imageRequest, webViewRef)(this) }
        }
        if (mediaRequest != null) {
            scope.launch { ProfileScreensLegalWebViewScreenLegacyImageDownloadPermissionClosure1x1x4x1(context, mediaRequest, webViewRef)(this) }
        }
    }

    // Rebuilt only when source or activityId change. Its lambdas keep the url, callbacks and view
    // model captured when it was built.
    val bridge = remember(source, activityId) {
        // getEnv returns the access token only while the WebView's current URL has the same
        // scheme, host and port as the screen's url; once the page has moved to another origin it
        // gets an empty string.
        MoodlyAndroidJSBridge(
            getEnv = {
                mapOf(
                    "platform" to "android",
                    "appVersion" to "1.2.5",
                    "accessToken" to if (webViewRef.value?.url.isSameOriginAs(url)) bridgeViewModel.currentAccessToken() else "",
                    "source" to source,
                    "activityId" to activityId.orEmpty(),
                )
            },
            setTitle = { newTitle ->
                pageTitle.value = newTitle
                true
            },
            close = {
                onBack()
                true
            },
            openExternalUrl = { externalUrl ->
                externalUrl.isBridgeHttpUrl() && runCatching {
                    // Only URLs accepted by isBridgeHttpUrl reach another app. runCatching turns a
                    // failed start, such as no app to handle the link, into false instead of an
                    // exception.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.isSuccess
            },
            openWebView = { nextTitle, nextUrl, nextSource, nextActivityId ->
                onNavigateToLegal(nextTitle, nextUrl, nextSource.ifBlank { source }, nextActivityId)
                true
            },
            openNativeRoute = { route, payload -> onOpenH5NativeRoute(route, payload) },
            pickImage = { callbackId ->
                pendingPickCallbackId.value = callbackId
                runCatching { bridgeImagePicker.launch("image/*") }.isSuccess
            },
            downloadImage = { imageUrl, fileName, callbackId ->
                if (!imageUrl.isBridgeHttpUrl()) {
                    // A rejected URL returns false without starting anything.
                    false
                } else if (context.needsLegacyStoragePermission()) {
                    // Below API 29 without the permission, the request is parked and the prompt
                    // shown, so the reply comes later from the permission handler.
                    pendingImageDownload.value = H5ImageDownloadRequest(imageUrl, fileName, callbackId)
                    legacyStoragePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    true
                } else {
                    scope.launch {
                        // A null file name becomes empty before the save closure gets it.
                        ProfileScreensLegalWebViewScreenClosure4x1x1x1x7x1(context, imageUrl, fileName.orEmpty(), callbackId, webViewRef)(this)
                    }
                    true
                }
            },
            saveMediaToAlbum = { urls, mediaType, fileNames, callbackId ->
                val names = urls.indices.map { fileNames.getOrNull(it).orEmpty() }
                if (urls.isEmpty() || urls.any { !it.isBridgeHttpUrl() } || mediaType !in setOf("image", "video")) {
                    // All or nothing: an empty list, any URL that isBridgeHttpUrl rejects, or a
                    // type other than image or video returns false.
                    false
                } else if (context.needsLegacyStoragePermission()) {
                    // names is padded to the length of urls; for example, 3 urls with 1 file name
                    // give the name followed by two empty strings.
                    pendingMediaDownload.value = H5MediaDownloadRequest(urls, mediaType, names, callbackId)
                    legacyStoragePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    true
                } else {
                    scope.launch {
                        ProfileScreensLegalWebViewScreenClosure4x1x1x1x8x2(context, urls, mediaType, names, callbackId, webViewRef)(this)
                    }
                    true
                }
            },
            readClipboard = { callbackId ->
                val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                if (manager == null) {
                    // With no clipboard service, it returns false and sends no reply.
                    false
                } else {
                    // Only the first clip item is read, coerced to text. No clip, or a clip with
                    // no items, replies with an empty text.
                    val text = manager.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString().orEmpty()
                    webViewRef.value?.replyMoodlyBridge(callbackId, data = mapOf("text" to text))
                    true
                }
            },
            trackEvent = { payload ->
                val event = payload["event"]?.toString().orEmpty()
                @Suppress("UNCHECKED_CAST")
                val params = (payload["params"] as? Map<String, Any?>).orEmpty()
                GlobalAnalytics.trackEvent(event, webViewParams + params)
            },
            reply = { callbackId, code, message, data ->
                webViewRef.value?.replyMoodlyBridge(callbackId, code, message, data)
            },
        )
    }

    // Back first walks the WebView's own history and only leaves the screen once it can go back no
    // further.
    BackHandler {
        val webView = webViewRef.value
        if (webView != null && webView.canGoBack()) webView.goBack() else onBack()
    }

    Column(modifier = Modifier.fillMaxSize().background(FigmaProfileCard)) {
        // Shows pageTitle, so a title set by the page replaces the argument.
        ProfileSubPageTopBar(title = pageTitle.value, onBack = onBack)
        AndroidView(
            modifier = Modifier.fillMaxWidth().weight(1f),
            factory = { viewContext ->
                WebView(viewContext).apply {
                    // JavaScript must be on for the bridge to be callable; DOM storage is on as
                    // well.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // The client gets the same analytics page, source, activity id and url used in
                    // the params above.
                    webViewClient = ProfileScreensLegalWebViewScreenClosure4x1x1x1x13(
                        analyticsPage = analyticsPage,
                        source = source,
                        activityId = activityId.orEmpty(),
                        url = url,
                    )
                    // The chrome client gets the chooser launcher and the pending callback holder
                    // that fileChooser and onRelease answer.
                    webChromeClient = ProfileScreensLegalWebViewScreenClosure4x1x1x1x12(fileChooser, pendingFileChooserCallback)
                    // Added before loadUrl, so the first page already sees the bridge under
                    // MoodlyJSBridgeName.
                    addJavascriptInterface(bridge, MoodlyJSBridgeName)
                    webViewRef.value = this
                    // The factory runs once per view, so a later change to url does not reload the
                    // page.
                    loadUrl(url)
                }
            },
            onRelease = { webView ->
                pendingFileChooserCallback.value?.onReceiveValue(null)
                pendingFileChooserCallback.value = null
                webViewRef.value = null
                webView.destroy()
            },
        )
    }
}
