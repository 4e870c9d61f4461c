/*
 * Runs one transfer action on a message. A claim or refund goes to the message repository. On
 * success, the view model stores the normalized message, the caller is notified and a toast is
 * shown. On error, the server message or a fallback text is toasted. The message id is removed
 * from transferActionInFlightIds on every exit path, including the unsupported-action return and
 * any exception.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.model.transferStatus

import kotlinx.coroutines.CoroutineScope

internal class ChatDetailViewModelUpdateTransferStatusClosure5(
    private val normalizedAction: String,
    private val viewModel: ChatDetailViewModel,
    private val chatId: String,
    private val message: Message,
    private val onUpdated: (Message) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Only the exact strings "claim" and "refund" are handled; anything else emits a toast
            // and returns early, and the finally block still runs.
            val resource = when (normalizedAction) {
                "claim" -> viewModel.messageRepository.claimTransfer(chatId, message.id)
                "refund" -> viewModel.messageRepository.refundTransfer(chatId, message.id)
                else -> {
                    viewModel._events.emit(ChatDetailEvent.ShowToast("暂不支持该转账操作"))
                    return
                }
            }

            when (resource) {
                is Resource.Success -> {
                    // The normalized message is the same object that is appended with false and
                    // passed to onUpdated, so the view model and the caller see identical data.
                    val updatedMessage = resource.data.message.normalizedForChatUi()
                    viewModel.appendMessage(updatedMessage, false)
                    onUpdated(updatedMessage)
                    // The toast follows the resulting status, not the requested action: a status
                    // of "refunded" gives the refund text, and any other status gives the claim
                    // text.
                    viewModel._events.emit(
                        ChatDetailEvent.ShowToast(
                            if (updatedMessage.transferStatus() == "refunded") "已退还" else "已领取"
                        )
                    )
                }
                is Resource.Error -> {
                    viewModel._events.emit(
                        ChatDetailEvent.ShowToast(
                            resource.message ?: "转账状态同步失败，请稍后重试"
                        )
                    )
                }
                is Resource.Loading -> Unit
            }
        } finally {
            viewModel.transferActionInFlightIds.remove(message.id)
        }
    }
}
