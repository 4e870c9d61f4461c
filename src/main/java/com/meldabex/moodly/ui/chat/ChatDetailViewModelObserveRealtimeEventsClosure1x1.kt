/*
 * Routes realtime events to the view model, acting only on events for the open chat, or for status
 * updates on the current character. Event types not listed fall through and do nothing.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.stream.AppRealtimeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChatDetailViewModelObserveRealtimeEventsClosure1x1(
    private val viewModel: ChatDetailViewModel,
) : FlowCollector<AppRealtimeEvent> {
    override suspend fun emit(event: AppRealtimeEvent) {
        when (event) {
            is AppRealtimeEvent.CharacterMessage -> {
                if (event.chatId == viewModel.currentChatId) {
                    viewModel.enqueueCharacterMessage(event.message)
                }
            }
            is AppRealtimeEvent.Typing -> {
                if (event.chatId == viewModel.currentChatId) {
                    viewModel.handleRemoteTyping(event.state)
                }
            }
            is AppRealtimeEvent.CharacterStatusUpdate -> {
                // Matched by character uid, not chat id, so this depends on the summary collector
                // having set that uid.
                if (event.characterUid == viewModel.currentCharacterUid) {
                    viewModel.chatSourceStore.updateAvailability(event.characterUid, event.availability)
                }
            }
            is AppRealtimeEvent.UserMessageAck -> {
                if (event.chatId == viewModel.currentChatId) {
                    viewModel.handleUserMessageAck(event.clientMessageId, event.message)
                }
            }
            is AppRealtimeEvent.CrisisSupportAlert -> {
                // Because && short-circuits, add runs only for the open chat. The alert is
                // published only when add reports the trigger id as new, so a repeated trigger is
                // dropped.
                if (event.chatId == viewModel.currentChatId && viewModel.seenCrisisSupportAlertIds.add(event.triggerId)) {
                    viewModel._crisisSupportAlert.value = Pair(event.triggerId, event.config)
                }
            }
            is AppRealtimeEvent.ProactiveMessage -> {
                // Proactive messages are appended directly, while character messages go through
                // enqueueCharacterMessage.
                if (event.chatId == viewModel.currentChatId) {
                    viewModel.appendMessage(event.message)
                }
            }
            else -> Unit
        }
    }
}
