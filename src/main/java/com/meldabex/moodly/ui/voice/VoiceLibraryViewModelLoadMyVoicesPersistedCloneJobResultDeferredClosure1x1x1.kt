/*
 * Fetches one clone job by the job id held in a persisted clone task, as a suspend block over a
 * CoroutineScope.
 */
package com.meldabex.moodly.ui.voice

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.VoiceCloneJobResponse
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelLoadMyVoicesPersistedCloneJobResultDeferredClosure1x1x1(
    private val model: VoiceLibraryViewModel,
    private val task: PersistedVoiceCloneTask,
) : suspend (CoroutineScope) -> Resource<VoiceCloneJobResponse> {
    /**
     * The jobId is read from the captured task only when this runs; the scope is unused.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<VoiceCloneJobResponse> =
        model.voiceRepository.fetchCloneJob(task.jobId)
}
