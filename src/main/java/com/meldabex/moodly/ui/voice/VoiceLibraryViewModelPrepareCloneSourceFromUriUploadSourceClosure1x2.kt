/*
 * Wraps denoiseMediaForCloneUpload as a suspend block over a CoroutineScope, and its result is
 * nullable, so callers must handle a missing upload source.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelPrepareCloneSourceFromUriUploadSourceClosure1x2(
    private val context: Context,
    private val uri: Uri,
    private val originalFileName: String?,
    private val normalizedMimeType: String,
) : suspend (CoroutineScope) -> PreparedCloneUploadSource? {
    /**
     * A null file name is passed on as an empty string.
     */
    override suspend fun invoke(scope: CoroutineScope): PreparedCloneUploadSource? = denoiseMediaForCloneUpload(
        context,
        uri,
        originalFileName.orEmpty(),
        normalizedMimeType,
    )
}
