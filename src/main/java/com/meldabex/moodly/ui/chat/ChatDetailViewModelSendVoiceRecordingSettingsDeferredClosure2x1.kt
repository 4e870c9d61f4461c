/*
 * Suspend block that refreshes the captured chat's settings for a voice send; the scope argument
 * is not used.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope

internal class ChatDetailViewModelSendVoiceRecordingSettingsDeferredClosure2x1(
    private val model: ChatDetailViewModel,
    private val chatId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.refreshChatSettingsForVoiceSend(chatId)
    }
}
