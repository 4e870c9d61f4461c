/*
 * Reads the content at a Uri for clone upload by calling readUriForUpload with the captured
 * context, file name, normalized MIME type and the literal "video".
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelPrepareCloneSourceFromUriResolvedUploadSourceClosure1x2(
    private val context: Context,
    private val uri: Uri,
    private val originalFileName: String?,
    private val normalizedMimeType: String,
) : suspend (CoroutineScope) -> PreparedCloneUploadSource {
    /**
     * The scope is unused, and all inputs are fixed when the object is built.
     */
    override suspend fun invoke(scope: CoroutineScope): PreparedCloneUploadSource = readUriForUpload(
        context,
        uri,
        originalFileName,
        normalizedMimeType,
        "video",
    )
}
