/*
 * Collects the observed chat item for ChatSettingsViewModel. Each non-null item copies the
 * character uid, display name, avatar and pinned flag into the screen state, then requests share
 * availability for that character. Null emissions, sent while the store lacks the chat, leave the
 * state unchanged.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.ChatItem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ChatSettingsViewModelObserveChatSourceClosure1x1(
    private val viewModel: ChatSettingsViewModel
) : FlowCollector<ChatItem?> {
    override suspend fun emit(value: ChatItem?) {
        value?.let {
            viewModel._uiState.update { current ->
                current.copy(
                    characterUid = it.character_uid,
                    characterName = it.displayCharacterName(),
                    characterAvatar = it.character_avatar,
                    isPinned = it.is_pinned
                )
            }
            viewModel.loadShareAvailability(it.character_uid)
        }
    }
}
