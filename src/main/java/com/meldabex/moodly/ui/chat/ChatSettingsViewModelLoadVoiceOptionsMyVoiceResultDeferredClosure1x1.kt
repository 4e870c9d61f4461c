/*
 * Supplies the async block that loadVoiceOptions uses to fetch the user's own voices from the view
 * model's chatRepository; the scope argument goes unused.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.MyVoiceItem

import kotlinx.coroutines.CoroutineScope

internal class ChatSettingsViewModelLoadVoiceOptionsMyVoiceResultDeferredClosure1x1(
    private val viewModel: ChatSettingsViewModel
) : suspend (CoroutineScope) -> Resource<List<MyVoiceItem>> {
    override suspend fun invoke(scope: CoroutineScope): Resource<List<MyVoiceItem>> =
        viewModel.chatRepository.fetchChatMyVoices()
}
