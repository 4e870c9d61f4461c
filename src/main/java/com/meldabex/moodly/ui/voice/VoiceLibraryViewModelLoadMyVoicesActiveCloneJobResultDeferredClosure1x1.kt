/*
 * Runs the repository's active clone job fetch as a suspend block over a CoroutineScope, so it can
 * be handed to async or withContext.
 */
package com.meldabex.moodly.ui.voice

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelLoadMyVoicesActiveCloneJobResultDeferredClosure1x1(
    private val model: VoiceLibraryViewModel,
) : suspend (CoroutineScope) -> Resource<VoiceCloneJobResponse?> {
    /**
     * The scope is unused, and the Resource payload may be null.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<VoiceCloneJobResponse?> =
        model.voiceRepository.fetchActiveCloneJob()
}
