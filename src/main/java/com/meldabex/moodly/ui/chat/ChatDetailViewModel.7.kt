package com.meldabex.moodly.ui.chat

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.core.content.SensitiveContentScope
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    private val appContext: Context,
    private val messageRepository: MessageRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)
    private val _chatVoiceId = MutableStateFlow("")
    private val _events = MutableSharedFlow<ChatDetailEvent>()
    private val _requestTyping = MutableStateFlow(false)
    private val optimisticUserMessageIds = mutableSetOf<String>()
    private var activeReplyGate: ReplyOutputGateContext? = null
    private var currentChatId: String? = null

    fun sendMessage(
        chatId: String,
        content: String,
        contentType: String = "text",
        mediaUrl: String? = null,
        mediaIds: List<String>? = emptyList(),
        extra: Map<String, Any> = emptyMap(),
        displayContent: String? = null,
        restoreDraftOnError: Boolean = false,
        showErrorOnFailure: Boolean = true,
        clientMessageId: String = UUID.randomUUID().toString()
    ) {
        val normalizedContent = content.trim()
        // Whitespace-only input is ignored: no message, event or request.
        if (normalizedContent.isBlank()) return
        // A blank or missing display text falls back to the trimmed content.
        val normalizedDisplayContent = displayContent?.trim().orEmpty().ifBlank { normalizedContent }
        val normalizedMediaUrl = mediaUrl?.trim()?.takeIf { it.isNotBlank() }
        val requiresLocalInputModeration = SensitiveContentFilter.shouldBlock(
            appContext = appContext,
            content = normalizedDisplayContent,
            scope = SensitiveContentScope.INPUT
        )
        // The display text is masked only when the channel also asks for it. The request text is
        // always masked once moderation triggers and is kept only in extra.
        val sanitizedDisplayContent = if (
            requiresLocalInputModeration
            && shouldMaskBlockedInputForChannel()
        ) {
            SensitiveContentFilter.maskedInputForDisplay(
                appContext = appContext,
                content = normalizedDisplayContent,
                maskCharacter = "oo"
            )
        } else {
            normalizedDisplayContent
        }
        val sanitizedRequestContent = if (requiresLocalInputModeration) {
            SensitiveContentFilter.maskedInputForDisplay(
                appContext = appContext,
                content = normalizedContent,
                maskCharacter = "oo"
            )
        } else {
            normalizedContent
        }
        val sanitizedExtra = extra.toMutableMap().apply {
            if (requiresLocalInputModeration) {
                markLocalInputModerationExtra(this)
                put("display_content", sanitizedDisplayContent)
                put("request_content", sanitizedRequestContent)
            }
        }
        // Captured before the local message is appended. It marks the last character reply already
        // shown, so later replies can be told apart. It is null when the state is not Success or
        // holds no character message.
        val baselineCharacterMessageId = (_uiState.value as? UiState.Success)?.data
            ?.lastOrNull { isCharacterMessage(it) }
            ?.id

        // 立即显示本地消息（乐观更新）
        val localMessage = Message(
            id = "local_$clientMessageId",
            role = "user",
            content = sanitizedDisplayContent,
            timestamp = currentTimestamp(),
            contentType = contentType,
            mediaUrl = normalizedMediaUrl,
            extra = sanitizedExtra,
            isPending = true
        )
        // Blocked input is never sent, so no server echo will replace it and it stays out of the
        // set of optimistic ids awaiting reconciliation.
        if (!requiresLocalInputModeration) {
            optimisticUserMessageIds += localMessage.id
        }
        appendMessage(localMessage, markRead = false)

        // Moderated input ends here: it is never passed to the repository, the typing flag is not
        // raised, and only a local fallback reply is appended.
        if (requiresLocalInputModeration) {
            recordLocalInputModerationMessage(localMessage)
            trackSensitiveInputBlocked(
                contentType = contentType,
                clientMessageId = clientMessageId,
                surface = "chat_message",
                textLength = normalizedContent.length
            )
            appendLocalInputModerationFallback()
            return
        }

        _requestTyping.value = true
        // Image sends never use a reply gate, so the gate payload and flag are both null for them.
        val replyGateContext = if (contentType.equals("image", ignoreCase = true)) {
            null
        } else {
            prepareReplyOutputGateForSend(
                localMessageId = localMessage.id,
                baselineCharacterMessageId = baselineCharacterMessageId,
                content = normalizedContent
            )
        }

        viewModelScope.launch {
            val requestVoiceId = normalizeVoiceId(_chatVoiceId.value)
            logVoiceSendChain(
                "send start local=${voiceChainLogId(localMessage.id)} " +
                    "type=$contentType expectedVoice=${voiceLogValue(requestVoiceId)}"
            )
            // elapsedRealtime is monotonic, so sendMs is not skewed by wall-clock changes.
            val sendStartedAtMs = SystemClock.elapsedRealtime()
            when (
                val result = messageRepository.sendMessage(
                    chatId = chatId,
                    content = normalizedContent,
                    contentType = contentType,
                    mediaUrl = normalizedMediaUrl,
                    clientMessageId = clientMessageId,
                    mediaIds = mediaIds,
                    extra = sanitizedExtra,
                    replyOutputGate = replyGateContext?.toPayload(),
                    replyOutputGateEnabled = replyGateContext?.let { true }
                )
            ) {
                is Resource.Success -> {
                    // A reply for a chat no longer shown is dropped so it cannot write into
                    // another chat's state or events.
                    if (currentChatId != chatId) {
                        return@launch
                    }
                    val sendDurationMs = SystemClock.elapsedRealtime() - sendStartedAtMs
                    logVoiceSendChain(
                        "send ok local=${voiceChainLogId(localMessage.id)} " +
                            "type=$contentType expectedVoice=${voiceLogValue(requestVoiceId)} " +
                            "assistant=${result.data.assistantMessages.size} " +
                            "${voiceGenerationLogSummary(result.data.assistantMessages)} " +
                            "sendMs=$sendDurationMs"
                    )
                    handleSendMessageResult(
                        chatId = chatId,
                        localMessageId = localMessage.id,
                        baselineCharacterMessageId = baselineCharacterMessageId,
                        result = result.data,
                        replyGate = replyGateContext
                    )
                    // A guide returned by the server takes precedence over one derived from the
                    // daily quota state.
                    val membershipGuide = result.data.membershipGuide
                        ?: resolveDailyQuotaMembershipGuide(result.data.state)
                    membershipGuide?.let {
                        _events.emit(ChatDetailEvent.ShowMembershipGuide(it))
                    }
                    _events.emit(
                        ChatDetailEvent.MessageSendSucceeded(clientMessageId)
                    )
                }
                is Resource.Error -> {
                    if (currentChatId != chatId) {
                        return@launch
                    }
                    val sendDurationMs = SystemClock.elapsedRealtime() - sendStartedAtMs
                    logVoiceSendChain(
                        "send failed local=${voiceChainLogId(localMessage.id)} " +
                            "type=$contentType expectedVoice=${voiceLogValue(requestVoiceId)} " +
                            "sendMs=$sendDurationMs"
                    )
                    val message = result.message ?: "发送失败，请稍后重试"
                    // Insufficient candy is detected only from the error text, by either the code
                    // or the Chinese phrase.
                    val isCandyInsufficient = message.contains("CANDY_INSUFFICIENT", ignoreCase = true) ||
                        message.contains("糖果不足")
                    // An ambiguous failure may still have been processed by the server, so the
                    // pending message is kept and recovery is started instead of rolling back.
                    // Insufficient candy is a definite rejection and takes the normal error path.
                    // Only a HOLD gate's id is passed on.
                    if (isAmbiguousChatTurnFailure(result.throwable) && !isCandyInsufficient) {
                        startAmbiguousTurnRecovery(
                            chatId = chatId,
                            baselineCharacterMessageId = baselineCharacterMessageId,
                            replyOutputGateId = replyGateContext
                                ?.takeIf { it.mode == ReplyOutputGateMode.HOLD }
                                ?.gateId
                        )
                        _events.emit(ChatDetailEvent.ShowToast("消息状态确认中，请勿重复发送"))
                        return@launch
                    }
                    replyGateContext?.let { gate ->
                        if (activeReplyGate?.gateId == gate.gateId) {
                            activeReplyGate = null
                            cancelReplyGateTimers()
                        }
                    }
                    // With a durable outbox the pending message stays visible. Otherwise it is
                    // removed so a failed send leaves no ghost bubble.
                    if (!messageRepository.hasDurableOutbox) {
                        removeMessage(localMessage.id)
                    }
                    optimisticUserMessageIds -= localMessage.id
                    _requestTyping.value = false
                    // The restored draft is the unmasked display text. The error text is omitted
                    // for insufficient candy because a dedicated event follows.
                    if (restoreDraftOnError) {
                        _events.emit(
                            ChatDetailEvent.RestoreDraft(
                                content = normalizedDisplayContent,
                                errorMessage = if (isCandyInsufficient) null else message,
                                clientMessageId = clientMessageId
                            )
                        )
                    } else if (showErrorOnFailure && !isCandyInsufficient) {
                        _events.emit(ChatDetailEvent.ShowToast(message))
                    }
                    if (isCandyInsufficient) {
                        val currentBalance = fetchCurrentCandyBalance()
                        _events.emit(
                            ChatDetailEvent.ShowCandyInsufficient(
                                currentBalance = currentBalance,
                                source = CandyInsufficientSource.SEND_MESSAGE
                            )
                        )
                    }
                }
                is Resource.Loading -> Unit
            }
        }
    }

}
