/*
 * Uploads each picked image in turn and answers the page's callback once. The reply is either an
 * error for the first image that can't be read or uploaded, or the list of uploaded image records.
 * Uploads run one after another inside the coroutine, so a failure stops the remaining URIs, and
 * images already uploaded are left out of the error reply.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.core.Resource

import kotlinx.coroutines.CoroutineScope

internal class ProfileScreensLegalWebViewScreenImagePickerClosure1x1x1(
    private val uris: List<Uri>,
    private val context: Context,
    private val callbackId: String,
    private val bridgeViewModel: H5BridgeViewModel,
    private val webViewRef: MutableState<WebView?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val uploadedImages = mutableListOf<Map<String, Any>>()
        // Each early return ends the whole invoke, so the page gets at most one reply per call.
        uris.forEach { uri ->
            val image = uri.toH5BridgeImageSelection(context)
            // A URI that yields no readable image data replies with 1003 and drops the whole
            // batch.
            if (image == null) {
                Log.w("MoodlyH5Bridge", "pickImage image_data_empty uri=$uri")
                webViewRef.value?.replyMoodlyBridge(
                    callbackId = callbackId,
                    code = 1003,
                    msg = "image_data_empty"
                )
                return
            }

            when (val uploadResult = bridgeViewModel.uploadImage(image)) {
                is Resource.Success -> {
                    // A success whose URL is blank after trimming counts as a failure and replies
                    // with 1004, the same code as an upload error.
                    val url = uploadResult.data.trim().takeIf { it.isNotBlank() }
                    if (url == null) {
                        Log.w("MoodlyH5Bridge", "pickImage upload_url_empty uri=$uri")
                        webViewRef.value?.replyMoodlyBridge(
                            callbackId = callbackId,
                            code = 1004,
                            msg = "upload_url_empty"
                        )
                        return
                    }
                    // The same URL is stored under three key spellings, and size is the byte count
                    // of the image that was read.
                    uploadedImages += mapOf(
                        "url" to url,
                        "mediaUrl" to url,
                        "media_url" to url,
                        "fileName" to image.fileName,
                        "mimeType" to image.mimeType,
                        "size" to image.bytes.size
                    )
                }
                is Resource.Error -> {
                    Log.w(
                        "MoodlyH5Bridge",
                        "pickImage upload_failed uri=$uri message=${uploadResult.message}"
                    )
                    webViewRef.value?.replyMoodlyBridge(
                        callbackId = callbackId,
                        code = 1004,
                        msg = uploadResult.message ?: "图片上传失败，请稍后重试"
                    )
                    return
                }
                // Loading adds nothing and moves on to the next URI, so that image is left out of
                // the reply without any error.
                Resource.Loading -> Unit
            }
        }

        // Top-level fields mirror the first image; all images are listed under "images".
        val data = uploadedImages.firstOrNull().orEmpty() + mapOf("images" to uploadedImages)
        // No code or msg is passed here; with an empty uris list, data is just an empty images
        // list.
        webViewRef.value?.replyMoodlyBridge(
            callbackId = callbackId,
            data = data
        )
    }
}
