/*
 * Declares the data-access contract for chat messages: paging messages from the server or a cache,
 * keeping and hiding local copies, sending text and media, transfers and voice-playback charges,
 * regeneration, voice-call turns, inner-OS content, reply output gates and image access. Most
 * operations are suspending and wrap their outcome in a Resource. The members with default bodies
 * (the durable-outbox flag, recovery, retry, cancel, gate staging and durable observation) succeed
 * or do nothing unless overridden. An implementation without a durable store therefore only has to
 * supply the abstract members.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ImageAccessResponse
import com.meldabex.moodly.data.model.InnerOSGenerateResponse
import com.meldabex.moodly.data.model.InnerOSUnlockResponse
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.MessagePage
import com.meldabex.moodly.data.model.RegenerateMessageResult
import com.meldabex.moodly.data.model.ReplyOutputGateControlResponse
import com.meldabex.moodly.data.model.ReplyOutputGatePayload
import com.meldabex.moodly.data.model.SendMessageResult
import com.meldabex.moodly.data.model.TransferActionResponse
import com.meldabex.moodly.data.model.UploadAudioResponse
import com.meldabex.moodly.data.model.UploadChatPhotoResponse
import com.meldabex.moodly.data.model.VoiceCallAudioStreamResponse
import com.meldabex.moodly.data.model.VoiceCallBargeInVoiceprintVerifyResponse
import com.meldabex.moodly.data.model.VoiceCallEndResponse
import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse
import com.meldabex.moodly.data.model.VoiceCallTurnResponse
import com.meldabex.moodly.data.model.VoicePlaybackChargeResponse
import com.meldabex.moodly.data.model.VoicePlaybackRefundResponse
import com.meldabex.moodly.data.stream.DurableChatState
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

interface MessageRepository {
    /**
     * beforeId is an optional paging cursor and pageSize defaults to 20. fetchCachedMessages below
     * takes the same parameters with the same defaults, so a caller can pass identical arguments
     * to either.
     */
    suspend fun fetchMessages(
        chatId: String,
        beforeId: String? = null,
        pageSize: Int = 20
    ): Resource<MessagePage>

    suspend fun fetchCachedMessages(
        chatId: String,
        beforeId: String? = null,
        pageSize: Int = 20
    ): Resource<MessagePage>

    /**
     * Returns the first screen of messages held in memory for the chat, if any.
     */
    fun firstScreenMemorySnapshot(chatId: String): MessagePage?

    fun locallyDeletedMessageIds(chatId: String): Set<String>
    /**
     * Defaults to false, in line with the default bodies of retryPendingMessage,
     * cancelPendingMessage and observeDurableMessages, which do nothing or emit nothing.
     */
    val hasDurableOutbox: Boolean get() = false
    /**
     * Success carries no data (Resource<Unit>), so the Resource is only useful for telling success
     * from failure.
     */
    suspend fun persistLocalMessage(
        chatId: String,
        message: Message
    ): Resource<Unit>
    /**
     * Returns the number of messages recovered since the given time.
     */
    suspend fun recoverRecentMessages(chatId: String, sinceEpochMillis: Long): Resource<Int> =
        Resource.success(0)
    /**
     * These defaults return Unit rather than a Resource, so callers get no success or failure
     * signal from them.
     */
    suspend fun retryPendingMessage(chatId: String, clientId: String) = Unit
    suspend fun cancelPendingMessage(chatId: String, clientId: String) = Unit
    /**
     * clientMessageId is required, and contentType defaults to "text". The media, gate and turn
     * arguments stay null and extra stays empty unless the caller supplies them.
     */
    suspend fun sendMessage(
        chatId: String,
        clientMessageId: String,
        content: String,
        contentType: String? = "text",
        mediaUrl: String? = null,
        mediaIds: List<String>? = null,
        extra: Map<String, Any?> = emptyMap(),
        replyOutputGate: ReplyOutputGatePayload? = null,
        turnReady: Boolean? = null
    ): Resource<SendMessageResult>

    /**
     * Takes the photo as raw bytes with an explicit MIME type, unlike uploadAudio, which takes a
     * File and whose MIME type defaults to "audio/m4a".
     */
    suspend fun uploadChatPhoto(
        fileName: String,
        bytes: ByteArray,
        mimeType: String
    ): Resource<UploadChatPhotoResponse>

    suspend fun uploadAudio(
        file: File,
        mimeType: String? = "audio/m4a"
    ): Resource<UploadAudioResponse>

    /**
     * Both transfer actions are keyed by chat and message id and return the same
     * TransferActionResponse type.
     */
    suspend fun claimTransfer(
        chatId: String,
        messageId: String
    ): Resource<TransferActionResponse>

    suspend fun refundTransfer(
        chatId: String,
        messageId: String
    ): Resource<TransferActionResponse>

    suspend fun chargeVoicePlayback(
        chatId: String,
        messageId: String
    ): Resource<VoicePlaybackChargeResponse>

    /**
     * A refund needs a playbackId and an optional reason on top of the chat and message ids that a
     * charge takes.
     */
    suspend fun refundVoicePlayback(
        chatId: String,
        messageId: String,
        playbackId: String,
        reason: String? = null
    ): Resource<VoicePlaybackRefundResponse>

    suspend fun regenerateMessage(
        chatId: String,
        messageId: String
    ): Resource<RegenerateMessageResult>

    /**
     * Idle turns take only a session and a stage string, whereas the regular turns below take the
     * user's text or audio.
     */
    suspend fun createVoiceCallIdleTurn(
        sessionId: String,
        stage: String
    ): Resource<VoiceCallTurnResponse>

    suspend fun streamVoiceCallIdleTurnAudio(
        sessionId: String,
        stage: String
    ): Resource<VoiceCallAudioStreamResponse>

    suspend fun createVoiceCallMockSession(
        chatId: String
    ): Resource<VoiceCallMockSessionResponse>

    /**
     * streamVoiceCallTurnAudio takes the same parameter list with the same defaults and differs
     * only in returning an audio stream response. The interrupted-playback, barge-in and local
     * speech metrics are all optional.
     */
    suspend fun createVoiceCallTurn(
        sessionId: String,
        text: String? = null,
        clientMessageId: String,
        audioB64: String? = null,
        mimeType: String? = null,
        durationSeconds: Double? = null,
        interruptedAssistantMessageId: String? = null,
        interruptedPlayedText: String? = null,
        interruptedPlayedCharCount: Int? = null,
        interruptedPlayedSegmentCount: Int? = null,
        bargeInConfirmed: Boolean? = null,
        bargeInStrongShort: Boolean? = null,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null,
        localMaxAmplitude: Int? = null,
        localRmsAmplitude: Double? = null,
        localActiveRatio: Double? = null
    ): Resource<VoiceCallTurnResponse>

    /**
     * Unlike the turn calls, every argument here is required, including audio, MIME type and
     * duration.
     */
    suspend fun verifyVoiceCallBargeInVoiceprint(
        sessionId: String,
        audioB64: String,
        mimeType: String,
        durationSeconds: Double
    ): Resource<VoiceCallBargeInVoiceprintVerifyResponse>

    suspend fun streamVoiceCallTurnAudio(
        sessionId: String,
        text: String? = null,
        clientMessageId: String,
        audioB64: String? = null,
        mimeType: String? = null,
        durationSeconds: Double? = null,
        interruptedAssistantMessageId: String? = null,
        interruptedPlayedText: String? = null,
        interruptedPlayedCharCount: Int? = null,
        interruptedPlayedSegmentCount: Int? = null,
        bargeInConfirmed: Boolean? = null,
        bargeInStrongShort: Boolean? = null,
        localSpeechMs: Int? = null,
        localSpeechFrames: Int? = null,
        localVadSpeechFrames: Int? = null,
        localMaxAmplitude: Int? = null,
        localRmsAmplitude: Double? = null,
        localActiveRatio: Double? = null
    ): Resource<VoiceCallAudioStreamResponse>

    /**
     * endReason defaults to "completed" when the caller gives none.
     */
    suspend fun endVoiceCallSession(
        sessionId: String,
        endReason: String? = "completed"
    ): Resource<VoiceCallEndResponse>

    suspend fun generateInnerOS(
        chatId: String,
        messageId: String,
        currentUserMessage: String? = null,
        currentAssistantReply: String? = null
    ): Resource<InnerOSGenerateResponse>

    /**
     * cost is passed as an Int chosen by the caller.
     */
    suspend fun unlockInnerOS(
        chatId: String,
        messageId: String,
        cost: Int
    ): Resource<InnerOSUnlockResponse>

    /**
     * Discarding yields no data, while committing returns a ReplyOutputGateControlResponse.
     */
    suspend fun discardReplyOutputGate(
        chatId: String,
        gateId: String
    ): Resource<Unit>
    suspend fun commitReplyOutputGate(
        chatId: String,
        gateId: String
    ): Resource<ReplyOutputGateControlResponse>
    /**
     * By default this reports success without storing the messages.
     */
    suspend fun stageReplyGateCommit(
        chatId: String,
        gateId: String,
        messages: List<Message>
    ): Resource<Unit> = Resource.success(Unit)

    /**
     * The default emptyFlow completes without emitting any state.
     */
    fun observeDurableMessages(chatId: String): Flow<DurableChatState> = emptyFlow()

    /**
     * Hides the given messages of this chat on this device.
     */
    suspend fun hideMessagesLocally(chatId: String, messageIds: Collection<String>): Resource<Set<String>>

    /**
     * selectedMode defaults to null when no mode is picked.
     */
    suspend fun accessImage(
        chatId: String,
        messageId: String,
        selectedMode: String? = null
    ): Resource<ImageAccessResponse>
}
