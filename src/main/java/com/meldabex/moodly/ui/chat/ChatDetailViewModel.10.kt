package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.VoicePlaybackChargeResponse
import com.meldabex.moodly.data.model.copyWithVoicePlayback
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class ChatDetailViewModel(
    private val messageRepository: MessageRepository
) : BaseViewModel() {
    companion object {
    }

    private val _events = MutableSharedFlow<ChatDetailEvent>()
    private var activeReplyGate: ReplyOutputGateContext? = null

    // Uses a finished transcript right away; otherwise waits at most 160 ms for it.
    private suspend fun awaitVoiceTranscriptForSend(
        transcriptDeferred: Deferred<ChatVoiceTranscript?>
    ): ChatVoiceTranscript? {
        // A failed or cancelled transcript that has already finished yields null here instead of
        // throwing.
        return if (transcriptDeferred.isCompleted) {
            runCatching { transcriptDeferred.await() }.getOrNull()
        } else {
            // Null means the transcript did not arrive within 160 ms.
            withTimeoutOrNull(160L) {
                transcriptDeferred.await()
            }
        }
    }

    // Suppresses the currently active reply gate, if there is one.
    private fun suppressActiveReplyGateForDirectSend() {
        activeReplyGate?.let { gate ->
            suppressReplyGate(gate)
        }
    }

    // Charges for playing a voice message; the user's own messages play from their local file for free.
    suspend fun chargeVoicePlayback(chatId: String, message: Message): VoicePlaybackChargeResponse? {
        if (!isCharacterMessage(message)) {
            val localMediaUrl = message.media_url?.trim().orEmpty()
            // A blank URL or a local file that no longer exists makes no server call. It shows a
            // toast and returns null.
            return if (localMediaUrl.isNotBlank() && !isMissingLocalFileUri(localMediaUrl)) {
                // Cost 0 with status "charged" lets the caller play the message the same way as a
                // paid playback.
                VoicePlaybackChargeResponse(
                    status = "charged",
                    balance = null,
                    cost = 0,
                    already_charged = false,
                    voice_revealed = false,
                    mediaUrl = localMediaUrl,
                    mimeType = message.audioMimeType,
                    audioDurationSeconds = message.audioDurationSeconds
                )
            } else {
                _events.emit(ChatDetailEvent.ShowToast("语音文件已过期，请重新发送"))
                null
            }
        }
        return when (val result = messageRepository.chargeVoicePlayback(chatId, message.id)) {
            is Resource.Success -> {
                val data = result.data
                // Running out of candy arrives as a successful response with this status, matched
                // case-insensitively. Null tells the caller not to play.
                if (data.status.equals("insufficient_candy", ignoreCase = true)) {
                    _events.emit(
                        ChatDetailEvent.ShowCandyInsufficient(
                            balance = data.balance,
                            source = CandyInsufficientSource.VOICE_PLAYBACK
                        )
                    )
                    null
                } else {
                    // The cached message is rewritten only when the server returned at least one
                    // media field, so an empty response keeps the existing URL, type and duration.
                    if (!data.mediaUrl.isNullOrBlank() || !data.mimeType.isNullOrBlank() ||
                        data.audioDurationSeconds != null
                    ) {
                        updateLocalMessage(message.id) { current ->
                            current.copyWithVoicePlayback(data)
                        }
                    }
                    data
                }
            }
            is Resource.Error -> {
                // Both a missing error text and the generic send-failure text become a
                // playback-specific message.
                val rawMessage = result.message
                    ?.takeIf { it != "发送失败，请稍后重试" }
                    ?: "语音播放失败，请稍后重试"
                if (isCandyInsufficientMessage(rawMessage)) {
                    // The error carries no balance, so the current balance is fetched separately
                    // for the dialog.
                    val balance = fetchCurrentCandyBalance()
                    _events.emit(
                        ChatDetailEvent.ShowCandyInsufficient(
                            balance = balance,
                            source = CandyInsufficientSource.VOICE_PLAYBACK
                        )
                    )
                } else {
                    _events.emit(ChatDetailEvent.ShowToast(rawMessage))
                }
                null
            }
            is Resource.Loading -> null
        }
    }

    // Refunds a voice playback charge; without a playback id only a toast is shown.
    fun refundVoicePlayback(
        chatId: String,
        messageId: String,
        playbackId: String?,
        reason: String = "player_load_failed"
    ) {
        val normalizedPlaybackId = playbackId?.trim().orEmpty()
        if (normalizedPlaybackId.isBlank()) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("语音加载失败，请重试"))
            }
            return
        }
        viewModelScope.launch {
            // The outcome is ignored, so a failed refund shows nothing to the user.
            when (messageRepository.refundVoicePlayback(chatId, messageId, normalizedPlaybackId, reason)) {
                is Resource.Success,
                is Resource.Error,
                is Resource.Loading -> Unit
            }
        }
    }

}
