/*
 * Runs the repository's fetchMyVoices call as a suspend block over a CoroutineScope and returns
 * its Resource list unchanged.
 */
package com.meldabex.moodly.ui.voice

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.MyVoiceItem
import kotlinx.coroutines.CoroutineScope

internal class VoiceLibraryViewModelLoadMyVoicesVoicesResultDeferredClosure1x1(
    private val model: VoiceLibraryViewModel,
) : suspend (CoroutineScope) -> Resource<List<MyVoiceItem>> {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<List<MyVoiceItem>> {
        return model.voiceRepository.fetchMyVoices()
    }
}
