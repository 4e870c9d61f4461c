/*
 * Reads the content at a Uri for clone upload through readUriForUpload, passing the captured
 * context, the possibly null file name, the normalized MIME type and the literal "audio".
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelPrepareCloneSourceFromUriResolvedUploadSourceClosure1x3(
    private val context: Context,
    private val uri: Uri,
    private val originalFileName: String?,
    private val normalizedMimeType: String,
) : suspend (CoroutineScope) -> PreparedCloneUploadSource {
    /**
     * Only this final argument differs from the otherwise identical 1x2 closure.
     */
    override suspend fun invoke(scope: CoroutineScope): PreparedCloneUploadSource = readUriForUpload(
        context,
        uri,
        originalFileName,
        normalizedMimeType,
        "audio",
    )
}
