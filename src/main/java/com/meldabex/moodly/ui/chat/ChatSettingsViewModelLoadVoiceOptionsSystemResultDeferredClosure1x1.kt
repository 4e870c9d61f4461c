/*
 * Supplies the async block that loadVoiceOptions uses to fetch system voice options from the view
 * model's chatRepository; the scope argument goes unused.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.VoiceOption

import kotlinx.coroutines.CoroutineScope

internal class ChatSettingsViewModelLoadVoiceOptionsSystemResultDeferredClosure1x1(
    private val viewModel: ChatSettingsViewModel
) : suspend (CoroutineScope) -> Resource<List<VoiceOption>> {
    override suspend fun invoke(scope: CoroutineScope): Resource<List<VoiceOption>> =
        viewModel.chatRepository.fetchVoiceOptions()
}
