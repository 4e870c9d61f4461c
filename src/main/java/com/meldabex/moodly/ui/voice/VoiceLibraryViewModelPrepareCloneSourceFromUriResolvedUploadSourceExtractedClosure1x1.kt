/*
 * Calls extractVideoAudioForUpload on the captured Uri and file name as a suspend block over a
 * CoroutineScope, and passes no MIME type.
 */
package com.meldabex.moodly.ui.voice

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelPrepareCloneSourceFromUriResolvedUploadSourceExtractedClosure1x1(
    private val context: Context,
    private val uri: Uri,
    private val originalFileName: String?,
) : suspend (CoroutineScope) -> PreparedCloneUploadSource {
    /**
     * The file name may be null and is passed on as it is.
     */
    override suspend fun invoke(scope: CoroutineScope): PreparedCloneUploadSource = extractVideoAudioForUpload(
        context,
        uri,
        originalFileName,
    )
}
