package com.meldabex.moodly.ui.chat

import android.content.Context
import android.net.Uri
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
import java.io.File
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class ChatDetailViewModel(
    private val appContext: Context,
    private val messageRepository: MessageRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow<UiState<List<Message>>>(UiState.Loading)
    private val _events = MutableSharedFlow<ChatDetailEvent>()
    private val _requestTyping = MutableStateFlow(false)
    private val optimisticUserMessageIds = mutableSetOf<String>()
    private val _chatVoiceId = MutableStateFlow("")

    fun sendVoiceRecording(
        chatId: String,
        file: File,
        durationSeconds: Double,
        mimeType: String,
        extra: Map<String, Any?> = emptyMap()
    ) {
        // Missing or zero-length recordings are rejected before any optimistic message appears.
        if (!file.exists() || file.length() <= 0L) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("语音文件读取失败，请重新录音"))
            }
            return
        }
        // This is read before the optimistic append. It is null when the state is not Success or
        // holds no character message. It is later used as the fallback quote target and as the
        // recovery anchor after an ambiguous send failure.
        val baselineCharacterMessageId = (_uiState.value as? UiState.Success<List<Message>>)
            ?.data
            ?.lastOrNull { it.isCharacterMessage }
            ?.id
        // The client id is what the server sees. The local id only names the optimistic bubble,
        // e.g. "android_<uuid>" becomes "local_android_<uuid>".
        val clientMessageId = "android_${UUID.randomUUID()}"
        val localMessageId = "local_$clientMessageId"
        // Membership marks the bubble as still pending. The moderation branch removes it so the
        // bubble is kept as a local record.
        optimisticUserMessageIds += localMessageId
        appendMessage(
            Message(
                id = localMessageId,
                role = "user",
                content = "[语音]",
                timestamp = currentTimestamp(),
                messageType = "voice",
                mediaUrl = Uri.fromFile(file).toString(),
                audioDurationSeconds = durationSeconds,
                mimeType = mimeType,
                isTypingPlaceholder = true,
                extra = mapOf(
                    "duration" to durationSeconds,
                    "mime_type" to mimeType,
                    "asr_status" to "local_processing",
                    "asr_provider" to "android_speech"
                ) + extra
            ),
            markRead = false
        )
        viewModelScope.launch {
            val startedAtMs = SystemClock.elapsedRealtime()
            logVoiceSendChain(
                "start local=${voiceChainLogId(localMessageId)} " +
                    "bytes=${file.length()} duration=$durationSeconds"
            )
            // Settings and transcription start before the upload, so their latency overlaps it.
            val settingsWaitAsync = async { prepareVoiceSettings(chatId) }
            val transcriptAsync = async { transcribeVoiceFile(file, durationSeconds) }
            // A settings load that outlived the wait is left to finish.
            var failedSettingsWait = false
            val uploadStartedAtMs = SystemClock.elapsedRealtime()
            when (val uploadResult = messageRepository.uploadAudio(file, mimeType)) {
                is Resource.Success -> {
                    val uploadElapsedMs = SystemClock.elapsedRealtime() - uploadStartedAtMs
                    // A blank URL in a successful response is handled like a failed upload.
                    val mediaUrl = uploadResult.data.mediaUrl.trim().takeIf { it.isNotBlank() }
                    if (mediaUrl == null) {
                        transcriptAsync.cancel()
                        removeMessage(localMessageId)
                        _events.emit(ChatDetailEvent.ShowToast("语音上传失败，请稍后重试"))
                        file.delete()
                        logVoiceSendChain(
                            "upload empty local=${voiceChainLogId(localMessageId)} elapsedMs=$uploadElapsedMs"
                        )
                        return@launch
                    }
                    // Transcription has been running alongside the upload and is awaited only
                    // after the upload succeeds.
                    val transcript = awaitVoiceTranscriptForSend(transcriptAsync)
                    val asrText = transcript?.text?.trim().orEmpty()
                    val localVoiceAsrSucceeded = asrText.isNotBlank()
                    val localAsrModerationBlocked = localVoiceAsrSucceeded &&
                        SensitiveContentFilter.shouldBlock(
                            appContext,
                            asrText,
                            SensitiveContentScope.INPUT
                        )
                    // Masking applies only when the channel asks for it. Otherwise the blocked
                    // text is displayed as recognized.
                    val localAsrDisplayText = if (
                        localAsrModerationBlocked &&
                        shouldMaskBlockedInputForChannel()
                    ) {
                        SensitiveContentFilter.maskedInputForDisplay(appContext, asrText, placeholder = "oo")
                    } else {
                        asrText
                    }
                    // An empty local transcript hands recognition to the server.
                    val asrProvider = if (localVoiceAsrSucceeded) {
                        transcript?.provider ?: "android_speech"
                    } else {
                        "server"
                    }
                    val asrStatus = if (localVoiceAsrSucceeded) "success" else "server_processing"
                    // Blank recognized or masked text keeps the voice placeholder as content.
                    val displayText = localAsrDisplayText.ifBlank { "[语音]" }
                    val finalMimeType = uploadResult.data.mimeType ?: mimeType
                    // This map stays empty when ASR produced nothing or was blocked, so blocked
                    // text never lands in the message extra or the server metadata.
                    val finalMetadata = buildMap<String, Any> {
                        if (
                            localVoiceAsrSucceeded &&
                            !localAsrModerationBlocked
                        ) {
                            put("asr_text", asrText)
                            put("local_asr_text", asrText)
                            put("recognized_text", asrText)
                            transcript?.confidence?.let {
                                put("asr_confidence", it)
                                put("local_asr_confidence", it)
                            }
                        }
                    }
                    updateLocalMessage(localMessageId) { message ->
                        val nextExtra = message.extra + mapOf(
                            "mime_type" to finalMimeType,
                            "media_upload_status" to "success",
                            "asr_status" to asrStatus,
                            "asr_provider" to asrProvider
                        ) + finalMetadata
                        message.copy(
                            content = displayText,
                            mediaUrl = mediaUrl,
                            voiceText = asrText.takeIf {
                                localVoiceAsrSucceeded && !localAsrModerationBlocked
                            },
                            extra = if (localAsrModerationBlocked) {
                                nextExtra.toMutableMap().apply {
                                    markLocalInputModerationExtra(this)
                                }
                            } else {
                                nextExtra
                            },
                            mimeType = finalMimeType
                        )
                    }
                    // Blocked input never reaches sendMessage. The message leaves the optimistic
                    // set, is recorded as a local moderation message, and the recording is
                    // deleted.
                    if (localAsrModerationBlocked) {
                        optimisticUserMessageIds -= localMessageId
                        currentTimelineMessages()
                            .firstOrNull { it.id == localMessageId }
                            ?.let { blockedMessage ->
                                recordLocalInputModerationMessage(message = blockedMessage)
                            }
                        trackSensitiveInputBlocked(
                            source = "voice",
                            messageId = clientMessageId,
                            inputMode = "chat_voice",
                            textLength = asrText.length
                        )
                        appendLocalInputModerationFallback()
                        file.delete()
                        return@launch
                    }
                    val serverSendMetadata = mutableMapOf<String, Any?>(
                        "duration" to durationSeconds,
                        "mime_type" to finalMimeType,
                        "asr_status" to asrStatus,
                        "asr_provider" to asrProvider
                    )
                    serverSendMetadata.putAll(finalMetadata)
                    // Caller-supplied extra is applied last, so its keys override the duration,
                    // mime_type and ASR fields computed above.
                    serverSendMetadata.putAll(extra)
                    // The typing indicator is raised before the settings wait of up to 3000 ms.
                    _requestTyping.value = true
                    suppressActiveReplyGateForDirectSend()
                    // The voice id before and after the wait is only logged; it does not affect
                    // the send.
                    val expectedVoiceBeforeSend = normalizeVoiceId(_chatVoiceId.value)
                    // A timeout throws TimeoutCancellationException, which is a
                    // CancellationException, so it is rethrown here and withTimeoutOrNull turns it
                    // into null. The rethrow also lets cancellation of the surrounding launch
                    // propagate. Any other failure counts as not ready, and in every case the send
                    // below still goes out.
                    val settingsReady = withTimeoutOrNull(3000L) {
                        try {
                            settingsWaitAsync.awaitSettingsReadyForSend()
                            true
                        } catch (error: CancellationException) {
                            throw error
                        } catch (_: Throwable) {
                            false
                        }
                    } ?: false
                    val expectedVoiceAfterSend = normalizeVoiceId(_chatVoiceId.value)
                    // A failed settings wait only logs and sets the flag; sending continues.
                    if (!settingsReady) {
                        logVoiceSendChain(
                            "settings wait timeout local=${voiceChainLogId(localMessageId)} " +
                                "waitMs=3000"
                        )
                        failedSettingsWait = true
                    }
                    logVoiceSendChain(
                        "upload ok local=${voiceChainLogId(localMessageId)} " +
                            "hasLocalAsr=$localVoiceAsrSucceeded " +
                            "expectedVoiceBefore=${voiceLogValue(expectedVoiceBeforeSend)} " +
                            "expectedVoiceAfter=${voiceLogValue(expectedVoiceAfterSend)} " +
                            "settingsReady=$settingsReady " +
                            "uploadMs=$uploadElapsedMs sendStartMs=${SystemClock.elapsedRealtime() - startedAtMs}"
                    )
                    val sendStartedAtMs = SystemClock.elapsedRealtime()
                    when (
                        val sendResult = messageRepository.sendMessage(
                            chatId = chatId,
                            clientMessageId = clientMessageId,
                            content = displayText,
                            messageType = "voice",
                            mediaUrl = mediaUrl,
                            metadata = serverSendMetadata,
                            asrText = null,
                            sendShow = true
                        )
                    ) {
                        is Resource.Success -> {
                            logVoiceSendChain(
                                "send ok local=${voiceChainLogId(localMessageId)} " +
                                    "expectedVoice=${voiceLogValue(expectedVoiceAfterSend)} " +
                                    "assistant=${sendResult.data.assistantMessages.size} " +
                                    "${voiceGenerationLogSummary(sendResult.data.assistantMessages)} " +
                                    "sendMs=${SystemClock.elapsedRealtime() - sendStartedAtMs} " +
                                    "totalMs=${SystemClock.elapsedRealtime() - startedAtMs}"
                            )
                            handleSendMessageResult(
                                chatId = chatId,
                                tempMessageId = localMessageId,
                                fallbackQuotedMessageId = baselineCharacterMessageId,
                                result = sendResult.data,
                                null
                            )
                        }
                        is Resource.Error -> {
                            logVoiceSendChain(
                                "send failed local=${voiceChainLogId(localMessageId)} " +
                                    "sendMs=${SystemClock.elapsedRealtime() - sendStartedAtMs} " +
                                    "totalMs=${SystemClock.elapsedRealtime() - startedAtMs}"
                            )
                            val errorMessage = sendResult.message ?: "没听清这段语音，再说一次吧"
                            // Insufficient candy rolls back the optimistic message entirely,
                            // unlike the other errors.
                            if (isCandyInsufficientMessage(errorMessage)) {
                                _requestTyping.value = false
                                removeMessage(localMessageId)
                                val candySummary = fetchCurrentCandyBalance()
                                _events.emit(
                                    ChatDetailEvent.ShowCandyInsufficient(
                                        minimumCandy = candySummary,
                                        source = CandyInsufficientSource.SEND_MESSAGE
                                    )
                                )
                            } else if (isAmbiguousChatTurnFailure(sendResult.throwable)) {
                                // The outcome is unknown, so the local message and the typing
                                // indicator stay. Recovery compares against the baseline instead
                                // of letting the user resend.
                                startAmbiguousTurnRecovery(chatId, baselineCharacterMessageId)
                                _events.emit(ChatDetailEvent.ShowToast("消息状态确认中，请勿重复发送"))
                            } else {
                                // Any other error keeps the bubble on screen, marked with
                                // send_status failed.
                                _requestTyping.value = false
                                updateLocalMessage(localMessageId) { message ->
                                    message.copy(
                                        extra = message.extra + mapOf(
                                            "asr_status" to "server_unavailable",
                                            "asr_provider" to "volc",
                                            "send_status" to "failed"
                                        )
                                    )
                                }
                                _events.emit(ChatDetailEvent.ShowToast(errorMessage))
                            }
                        }
                        is Resource.Loading -> Unit
                    }
                }
                is Resource.Error -> {
                    // On upload failure, both background jobs and the bubble are dropped. The file
                    // is deleted at the end of the block.
                    settingsWaitAsync.cancel()
                    transcriptAsync.cancel()
                    removeMessage(localMessageId)
                    _events.emit(ChatDetailEvent.ShowToast(uploadResult.message ?: "语音上传失败，请稍后重试"))
                    logVoiceSendChain(
                        "upload failed local=${voiceChainLogId(localMessageId)} " +
                            "elapsedMs=${SystemClock.elapsedRealtime() - uploadStartedAtMs}"
                    )
                }
                is Resource.Loading -> Unit
            }
            // After a settings timeout the settings job is left running. On every other path that
            // reaches this line it is cancelled. Branches that return@launch earlier skip this
            // whole cleanup block.
            if (!failedSettingsWait) {
                settingsWaitAsync.cancel()
            }
            transcriptAsync.cancel()
            // The recording is deleted on every path that reaches here, including send failures
            // and ambiguous outcomes.
            file.delete()
        }
    }

}
