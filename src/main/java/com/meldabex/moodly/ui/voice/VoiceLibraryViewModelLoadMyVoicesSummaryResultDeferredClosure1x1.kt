/*
 * Runs the repository's voice summary fetch as a suspend block over a CoroutineScope, so it can be
 * started with async.
 */
package com.meldabex.moodly.ui.voice

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.MyVoiceSummaryResponse
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelLoadMyVoicesSummaryResultDeferredClosure1x1(
    private val model: VoiceLibraryViewModel,
) : suspend (CoroutineScope) -> Resource<MyVoiceSummaryResponse> {
    /**
     * The scope is unused, and the Resource is returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<MyVoiceSummaryResponse> {
        return model.voiceRepository.fetchMyVoiceSummary()
    }
}
