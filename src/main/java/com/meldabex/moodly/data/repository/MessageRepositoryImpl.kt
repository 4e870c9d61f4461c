/*
 * Implements the message repository over a network API service, a message DAO, a store of ids
 * hidden on this device and two optional helpers: a media archive store and a reliable-delivery
 * outbox. Page reads pass through fetchMessages, which filters, sorts and stores server messages
 * and caches the newest page in ChatFirstScreenMessageMemoryCache. Every other method that changes
 * a chat's stored messages clears that cache; recoverRecentMessages clears it only when it stored
 * at least one message. Sends run on the IO dispatcher through
 * MessageRepositoryImplSendMessageClosure2, either via the outbox or directly with bounded
 * retries. Voice-call calls go through voiceCallRequest, which turns certain HTTP errors into
 * typed control exceptions and decodes the Base64 headers of audio streams.
 */
package com.meldabex.moodly.data.repository

import android.util.Base64

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.TimelineSortUtils
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource
import com.meldabex.moodly.data.local.MessageDao
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.model.ImageAccessRequest
import com.meldabex.moodly.data.model.ImageAccessResponse
import com.meldabex.moodly.data.model.InnerOSGenerateRequest
import com.meldabex.moodly.data.model.InnerOSGenerateResponse
import com.meldabex.moodly.data.model.InnerOSUnlockRequest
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
import com.meldabex.moodly.data.model.VoiceCallBargeInVoiceprintVerifyRequest
import com.meldabex.moodly.data.model.VoiceCallBargeInVoiceprintVerifyResponse
import com.meldabex.moodly.data.model.VoiceCallEndRequest
import com.meldabex.moodly.data.model.VoiceCallEndResponse
import com.meldabex.moodly.data.model.VoiceCallIdleTurnRequest
import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse
import com.meldabex.moodly.data.model.VoiceCallTurnRequest
import com.meldabex.moodly.data.model.VoiceCallTurnResponse
import com.meldabex.moodly.data.model.VoicePlaybackChargeResponse
import com.meldabex.moodly.data.model.VoicePlaybackRefundRequest
import com.meldabex.moodly.data.model.VoicePlaybackRefundResponse
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.network.toUserFacingMessage
import com.meldabex.moodly.data.stream.DeliveryPolicy
import com.meldabex.moodly.data.stream.DurableChatState
import com.meldabex.moodly.data.stream.ReliableMessageDelivery

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Response

/**
 * Retry and recovery limits of MessageRepositoryImpl below.
 */
private const val CHAT_TURN_NETWORK_ATTEMPTS = 3
private const val CHAT_TURN_RETRY_DELAY_MS = 400L
private const val GENERIC_MESSAGE_SEND_FAILURE = "发送失败，请稍后重试"
/**
 * The page cap limits recoverRecentMessages to 500 × 50 = 25,000 messages, even if the server
 * keeps reporting has_more.
 */
private const val RECENT_MESSAGE_RECOVERY_MAX_PAGES = 500
private const val RECENT_MESSAGE_RECOVERY_PAGE_SIZE = 50

/**
 * These type tests let callers branch on the error of a Resource without casting, for the
 * exceptions that toVoiceCallControlIfNeeded returns.
 */
fun Throwable.isVoiceCallNoSpeech(): Boolean {
    return this is VoiceCallNoSpeechException
}

fun Throwable.isVoiceCallInterruptOnly(): Boolean {
    return this is VoiceCallInterruptOnlyException
}

fun Throwable.isVoiceCallTtsUnavailable(): Boolean {
    return this is VoiceCallTtsUnavailableException
}

fun Throwable.isVoiceCallIdleNotReady(): Boolean {
    return this is VoiceCallIdleNotReadyException
}

/**
 * A missing or blank header gives an empty string. A value that Base64.decode rejects also gives
 * an empty string, because runCatching turns its IllegalArgumentException into the default.
 */
internal fun decodeVoiceCallHeaderText(value: String?): String {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isBlank()) return ""
    return runCatching {
        String(Base64.decode(trimmed, Base64.DEFAULT), Charsets.UTF_8)
    }.getOrDefault("")
}

/**
 * Only 4xx statuses qualify, and the body must match the error code or one of two phrases; the
 * phrases are matched case-insensitively. A 400 whose body says "No Valid Speech" counts, but a
 * 500 with the same body does not.
 */
internal fun isVoiceCallNoSpeechError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 400..499 && (
        body.contains("ASR_NO_SPEECH") ||
            body.contains("no valid speech", ignoreCase = true) ||
            body.contains("Normal silence audio", ignoreCase = true)
        )
}

/**
 * This uses the same test as the no-speech check, 4xx plus a body marker, for the interrupt-only
 * case.
 */
internal fun isVoiceCallInterruptOnlyError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 400..499 && (
        body.contains("VOICE_CALL_INTERRUPT_ONLY") ||
            body.contains("voice call interruption accepted", ignoreCase = true)
        )
}

internal fun isVoiceCallIdleNotReadyError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 400..499 && (
        body.contains("VOICE_CALL_IDLE_NOT_READY") ||
            body.contains("voice call idle follow-up is not ready", ignoreCase = true)
        )
}

/**
 * The result depends on the status alone: every 5xx counts, whatever the body says.
 */
@Suppress("UNUSED_PARAMETER")
internal fun isVoiceCallTtsUnavailableError(
    statusCode: Int,
    body: String,
): Boolean {
    return statusCode in 500..599
}

/**
 * An HttpException that matches a rule is replaced by a control exception that carries the error
 * body. Any other throwable, or an HTTP error that matches no rule, is returned unchanged.
 */
internal fun Throwable.toVoiceCallControlIfNeeded(): Throwable {
    if (this !is HttpException) {
        return this
    }
    // The error body is read into a string once, because an OkHttp body can be consumed only once.
    // A failed read or a missing body becomes an empty string, which leaves only the status-only
    // 5xx rule able to match.
    val body = runCatching { response()?.errorBody()?.string() }.getOrNull().orEmpty()
    // The body-based tests accept only 4xx and the TTS test accepts only 5xx. Within 4xx, a body
    // with several markers is classed as interrupt-only first, then no-speech, then
    // idle-not-ready.
    return when {
        isVoiceCallInterruptOnlyError(code(), body) -> VoiceCallInterruptOnlyException(body)
        isVoiceCallNoSpeechError(code(), body) -> VoiceCallNoSpeechException(body)
        isVoiceCallTtsUnavailableError(code(), body) -> VoiceCallTtsUnavailableException(body)
        isVoiceCallIdleNotReadyError(code(), body) -> VoiceCallIdleNotReadyException(body)
        else -> this
    }
}

/**
 * The generic send-failure text is the default for the shared mapping and also the fallback if
 * that mapping returns null, so the result is never null.
 */
fun Throwable.toMessageRepositoryUserVisibleMessage(): String {
    return this.toUserFacingMessage(GENERIC_MESSAGE_SEND_FAILURE) ?: GENERIC_MESSAGE_SEND_FAILURE
}

/**
 * Base64 UTF-8 response headers of the voice-call audio streams: the assistant's text, the
 * recognised user speech and the assistant message id; the transport header is plain text.
 */
private const val VOICE_CALL_TEXT_HEADER = "X-Voice-Call-Text"
private const val VOICE_CALL_ASR_TEXT_HEADER = "X-Voice-Call-Asr-Text"
private const val VOICE_CALL_ASSISTANT_MESSAGE_ID_HEADER = "X-Voice-Call-Assistant-Message-Id"
private const val VOICE_CALL_TRANSPORT_HEADER = "X-Voice-Call-Transport"

/**
 * With a ReliableMessageDelivery, sends go through its outbox and it persists what the server
 * returns; without one, the messages are written to the DAO here.
 */
class MessageRepositoryImpl(
    internal val messageApiService: MessageApiService,
    internal val messageDao: MessageDao,
    private val locallyDeletedMessageStore: LocallyDeletedMessageDataSource,
    internal val chatMediaArchiveStore: ChatMediaArchiveStore? = null,
    internal val reliableDelivery: ReliableMessageDelivery? = null,
) : MessageRepository {

    override val hasDurableOutbox: Boolean get() = reliableDelivery != null

    /**
     * Voice-call turn messages and ids hidden on this device are removed before sorting and
     * storing. Any exception, including one from the DAO, becomes a Resource.error.
     */
    override suspend fun fetchMessages(chatId: String, beforeId: String?, pageSize: Int): Resource<MessagePage> = runCatching {
        val response = messageApiService.fetchMessages(chatId, beforeId, pageSize)
        val deleted = locallyDeletedMessageStore.loadDeletedMessageIds(chatId)
        val items = TimelineSortUtils.sortMessagesChronologically(
            response.items.map { it.normalizedForChatUi() }
                .filterNot { it.isVoiceCallTurnMessage() || it.id in deleted },
        )
        // Server-reported removals are applied before the upsert. A null or empty list skips the
        // DAO call.
        response.removed_ids?.takeIf { it.isNotEmpty() }?.let { messageDao.deleteByMessageIds(chatId, it) }
        messageDao.upsertAll(items.map { it.toEntity(chatId) })
        val page = MessagePage(items, response.has_more)
        // Only the newest page, the one with no beforeId, goes into the memory cache, so loading
        // older pages never replaces the first-screen snapshot.
        if (beforeId == null) {
            ChatFirstScreenMessageMemoryCache.put(chatId, page)
        }
        // Archiving is scheduled only when an archive store was injected.
        chatMediaArchiveStore?.scheduleArchive(chatId, items)
        page
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) },
    )

    override suspend fun fetchCachedMessages(chatId: String, beforeId: String?, pageSize: Int): Resource<MessagePage> = runCatching {
        // One extra row tells whether an older page exists.
        val rows = if (beforeId == null) messageDao.getLatest(chatId, pageSize + 1)
        else messageDao.getBefore(chatId, beforeId, pageSize + 1)
        val deleted = locallyDeletedMessageStore.loadDeletedMessageIds(chatId)
        // Rows are reversed from the order the DAO returns them. Hidden ids are filtered after
        // take, so a page can hold fewer than pageSize items while hasMore still comes from the
        // raw row count. Example: with pageSize 20 the DAO returns 21 rows and two of the first 20
        // are hidden, giving 18 items and hasMore true.
        val items = rows.take(pageSize).map { it.toModel() }.filterNot { it.id in deleted }.reversed()
        MessagePage(items, rows.size > pageSize)
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) },
    )

    /**
     * Returns whatever fetchMessages last cached for the newest page of this chat, or null if
     * nothing is cached.
     */
    override fun firstScreenMemorySnapshot(chatId: String): MessagePage? = ChatFirstScreenMessageMemoryCache.get(chatId)

    override fun locallyDeletedMessageIds(chatId: String): Set<String> =
        locallyDeletedMessageStore.loadDeletedMessageIds(chatId)

    /**
     * The message is written straight to the DAO, and the chat's first-screen snapshot is dropped
     * so the next first-page read does not show a stale page.
     */
    override suspend fun persistLocalMessage(chatId: String, message: Message): Resource<Unit> = runCatching {
        messageDao.upsert(message.normalizedForChatUi().toEntity(chatId))
        ChatFirstScreenMessageMemoryCache.clear(chatId)
    }.fold(
        onSuccess = { Resource.success(Unit) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) },
    )

    /**
     * Pages back from the newest message, RECENT_MESSAGE_RECOVERY_PAGE_SIZE at a time, until a page
     * reaches past sinceEpochMillis or the server has no more; every message in the window is
     * stored locally and counted.
     */
    override suspend fun recoverRecentMessages(chatId: String, sinceEpochMillis: Long): Resource<Int> = runCatching {
        var beforeId: String? = null
        var recovered = 0
        for (pageIndex in 0 until RECENT_MESSAGE_RECOVERY_MAX_PAGES) {
            val response = messageApiService.fetchMessages(chatId, beforeId, RECENT_MESSAGE_RECOVERY_PAGE_SIZE)
            val items = TimelineSortUtils.sortMessagesChronologically(
                response.items.map { it.normalizedForChatUi() }.filterNot { it.isVoiceCallTurnMessage() },
            )
            // A created_at that cannot be parsed counts as Long.MAX_VALUE, so such a message
            // always falls inside the window.
            val inWindow = items.filter {
                (TimelineSortUtils.parseToEpochMillis(it.created_at) ?: Long.MAX_VALUE) >= sinceEpochMillis
            }
            messageDao.upsertAll(inWindow.map { it.toEntity(chatId) })
            recovered += inWindow.size
            // The loop stops when the server has no more, when a page is empty, or when any
            // message on the page is older than sinceEpochMillis. Example: a page of 50 with 3
            // older messages stores 47, adds 47 to the count and ends the loop.
            if (!response.has_more || items.isEmpty() || inWindow.size < items.size) break
            // The first item after the chronological sort is the cursor for the next, older page.
            beforeId = items.first().id
        }
        // The cache is cleared only when something was actually written.
        if (recovered > 0) ChatFirstScreenMessageMemoryCache.clear(chatId)
        recovered
    }.fold(
        onSuccess = { Resource.success(it) },
        onFailure = { Resource.error(it, it.toUserFacingMessage()) },
    )

    /**
     * Both retry and cancel do nothing when no reliable delivery is configured.
     */
    override suspend fun retryPendingMessage(chatId: String, clientId: String) {
        reliableDelivery?.retry(chatId, clientId)
    }

    override suspend fun cancelPendingMessage(chatId: String, clientId: String) {
        reliableDelivery?.cancel(chatId, clientId)
    }

    /**
     * Null contentType becomes "text" and null mediaIds an empty list. Entries of extra with null
     * values are dropped, which is what makes the unchecked cast to a map of non-null values hold.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun sendMessage(
        chatId: String,
        clientMessageId: String,
        content: String,
        contentType: String?,
        mediaUrl: String?,
        mediaIds: List<String>?,
        extra: Map<String, Any?>,
        replyOutputGate: ReplyOutputGatePayload?,
        turnReady: Boolean?,
    ): Resource<SendMessageResult> = withContext(
        Dispatchers.IO,
        MessageRepositoryImplSendMessageClosure2(
            content,
            contentType ?: "text",
            mediaUrl,
            mediaIds.orEmpty(),
            extra.filterValues { it != null } as Map<String, Any>,
            clientMessageId,
            turnReady,
            replyOutputGate,
            this,
            chatId,
        ),
    )

    /**
     * Repeats a chat turn whose outcome is unknown (I/O failure, 408, 429, 5xx) up to
     * CHAT_TURN_NETWORK_ATTEMPTS times; the client message id lets the server drop repeats.
     */
    internal suspend fun <T> retryAmbiguousChatTurnRequest(block: suspend () -> T): T {
        var attempt = 1
        while (true) {
            try {
                return block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // The error is thrown after the third failed attempt, or at once for any error
                // DeliveryPolicy does not class as ambiguous.
                if (attempt >= CHAT_TURN_NETWORK_ATTEMPTS || !DeliveryPolicy.ambiguous(error)) throw error
                // Backoff grows linearly: 400 ms after the first failure and 800 ms after the
                // second; the third failure is thrown.
                delay(CHAT_TURN_RETRY_DELAY_MS * attempt)
                attempt++
            }
        }
    }

    /**
     * The bytes are sent as a multipart part named "file". A mimeType that cannot be parsed gives
     * a null media type rather than an error.
     */
    override suspend fun uploadChatPhoto(fileName: String, bytes: ByteArray, mimeType: String): Resource<UploadChatPhotoResponse> = request {
        messageApiService.uploadChatPhoto(
            MultipartBody.Part.createFormData("file", fileName, bytes.toRequestBody(mimeType.toMediaTypeOrNull())),
        )
    }

    /**
     * The file is read from disk when the request body is written. A null or unparseable mimeType
     * leaves the part without a media type.
     */
    override suspend fun uploadAudio(file: File, mimeType: String?): Resource<UploadAudioResponse> = request {
        messageApiService.uploadAudio(
            MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mimeType?.toMediaTypeOrNull())),
        )
    }

    /**
     * The transfer and playback calls below return the server response as it is, and any failure
     * becomes a Resource.error.
     */
    override suspend fun claimTransfer(chatId: String, messageId: String): Resource<TransferActionResponse> = request {
        messageApiService.claimTransfer(chatId, messageId)
    }

    override suspend fun refundTransfer(chatId: String, messageId: String): Resource<TransferActionResponse> = request {
        messageApiService.refundTransfer(chatId, messageId)
    }

    override suspend fun chargeVoicePlayback(chatId: String, messageId: String): Resource<VoicePlaybackChargeResponse> = request {
        messageApiService.chargeVoicePlayback(chatId, messageId)
    }

    override suspend fun refundVoicePlayback(
        chatId: String,
        messageId: String,
        playbackId: String,
        reason: String?,
    ): Resource<VoicePlaybackRefundResponse> = request {
        messageApiService.refundVoicePlayback(chatId, messageId, VoicePlaybackRefundRequest(playbackId, reason))
    }

    /**
     * The server's deleted ids and new replies replace the old ones locally in one transaction.
     */
    override suspend fun regenerateMessage(chatId: String, messageId: String): Resource<RegenerateMessageResult> = request {
        val response = messageApiService.regenerateMessage(chatId, messageId)
        // Voice-call turn messages are dropped here, so they are neither stored locally nor
        // returned.
        val assistantMessages = response.assistantMessages.map { it.normalizedForChatUi() }
            .filterNot { it.isVoiceCallTurnMessage() }
        messageDao.replaceRegeneratedReply(
            chatId,
            response.deletedMessageIds,
            assistantMessages.map { it.toEntity(chatId) },
        )
        ChatFirstScreenMessageMemoryCache.clear(chatId)
        chatMediaArchiveStore?.scheduleArchive(chatId, assistantMessages)
        // action is an empty string when the response carries no decision.
        RegenerateMessageResult(
            userMessage = response.userMessage.normalizedForChatUi(),
            assistantMessages = assistantMessages,
            deletedMessageIds = response.deletedMessageIds,
            action = response.decision?.action.orEmpty(),
        )
    }

    /**
     * Voice-call calls use voiceCallRequest, so callers receive the control cases as typed
     * exceptions.
     */
    override suspend fun createVoiceCallIdleTurn(sessionId: String, stage: String): Resource<VoiceCallTurnResponse> = voiceCallRequest {
        messageApiService.createVoiceCallIdleTurn(sessionId, VoiceCallIdleTurnRequest(stage))
    }

    override suspend fun streamVoiceCallIdleTurnAudio(sessionId: String, stage: String): Resource<VoiceCallAudioStreamResponse> = voiceCallRequest {
        messageApiService.streamVoiceCallIdleTurnAudio(sessionId, VoiceCallIdleTurnRequest(stage)).toVoiceCallAudioStream()
    }

    override suspend fun createVoiceCallMockSession(chatId: String): Resource<VoiceCallMockSessionResponse> = voiceCallRequest {
        messageApiService.createVoiceCallMockSession(chatId)
    }

    /**
     * Every argument is passed into VoiceCallTurnRequest unchanged, with durationSeconds sent as
     * duration. streamVoiceCallTurnAudio builds the same request but receives an audio stream.
     */
    override suspend fun createVoiceCallTurn(
        sessionId: String,
        text: String?,
        clientMessageId: String,
        audioB64: String?,
        mimeType: String?,
        durationSeconds: Double?,
        interruptedAssistantMessageId: String?,
        interruptedPlayedText: String?,
        interruptedPlayedCharCount: Int?,
        interruptedPlayedSegmentCount: Int?,
        bargeInConfirmed: Boolean?,
        bargeInStrongShort: Boolean?,
        localSpeechMs: Int?,
        localSpeechFrames: Int?,
        localVadSpeechFrames: Int?,
        localMaxAmplitude: Int?,
        localRmsAmplitude: Double?,
        localActiveRatio: Double?,
    ): Resource<VoiceCallTurnResponse> = voiceCallRequest {
        messageApiService.createVoiceCallTurn(
            sessionId,
            VoiceCallTurnRequest(
                text = text,
                audioB64 = audioB64,
                mimeType = mimeType,
                duration = durationSeconds,
                clientMessageId = clientMessageId,
                interruptedAssistantMessageId = interruptedAssistantMessageId,
                interruptedPlayedText = interruptedPlayedText,
                interruptedPlayedCharCount = interruptedPlayedCharCount,
                interruptedPlayedSegmentCount = interruptedPlayedSegmentCount,
                bargeInConfirmed = bargeInConfirmed,
                bargeInStrongShort = bargeInStrongShort,
                localSpeechMs = localSpeechMs,
                localSpeechFrames = localSpeechFrames,
                localVadSpeechFrames = localVadSpeechFrames,
                localMaxAmplitude = localMaxAmplitude,
                localRmsAmplitude = localRmsAmplitude,
                localActiveRatio = localActiveRatio,
            ),
        )
    }

    override suspend fun verifyVoiceCallBargeInVoiceprint(
        sessionId: String,
        audioB64: String,
        mimeType: String,
        durationSeconds: Double,
    ): Resource<VoiceCallBargeInVoiceprintVerifyResponse> = voiceCallRequest {
        messageApiService.verifyVoiceCallBargeInVoiceprint(
            sessionId,
            VoiceCallBargeInVoiceprintVerifyRequest(audioB64 = audioB64, mimeType = mimeType, duration = durationSeconds),
        )
    }

    override suspend fun streamVoiceCallTurnAudio(
        sessionId: String,
        text: String?,
        clientMessageId: String,
        audioB64: String?,
        mimeType: String?,
        durationSeconds: Double?,
        interruptedAssistantMessageId: String?,
        interruptedPlayedText: String?,
        interruptedPlayedCharCount: Int?,
        interruptedPlayedSegmentCount: Int?,
        bargeInConfirmed: Boolean?,
        bargeInStrongShort: Boolean?,
        localSpeechMs: Int?,
        localSpeechFrames: Int?,
        localVadSpeechFrames: Int?,
        localMaxAmplitude: Int?,
        localRmsAmplitude: Double?,
        localActiveRatio: Double?,
    ): Resource<VoiceCallAudioStreamResponse> = voiceCallRequest {
        // The raw response is converted after the call returns. An error status is thrown as an
        // HttpException inside voiceCallRequest and mapped there.
        messageApiService.streamVoiceCallTurnAudio(
            sessionId,
            VoiceCallTurnRequest(
                text = text,
                audioB64 = audioB64,
                mimeType = mimeType,
                duration = durationSeconds,
                clientMessageId = clientMessageId,
                interruptedAssistantMessageId = interruptedAssistantMessageId,
                interruptedPlayedText = interruptedPlayedText,
                interruptedPlayedCharCount = interruptedPlayedCharCount,
                interruptedPlayedSegmentCount = interruptedPlayedSegmentCount,
                bargeInConfirmed = bargeInConfirmed,
                bargeInStrongShort = bargeInStrongShort,
                localSpeechMs = localSpeechMs,
                localSpeechFrames = localSpeechFrames,
                localVadSpeechFrames = localVadSpeechFrames,
                localMaxAmplitude = localMaxAmplitude,
                localRmsAmplitude = localRmsAmplitude,
                localActiveRatio = localActiveRatio,
            ),
        ).toVoiceCallAudioStream()
    }

    override suspend fun endVoiceCallSession(sessionId: String, endReason: String?): Resource<VoiceCallEndResponse> = voiceCallRequest {
        // A missing end reason is sent as "completed".
        messageApiService.endVoiceCallSession(sessionId, VoiceCallEndRequest(endReason ?: "completed"))
    }

    override suspend fun generateInnerOS(
        chatId: String,
        messageId: String,
        currentUserMessage: String?,
        currentAssistantReply: String?,
    ): Resource<InnerOSGenerateResponse> = request {
        val response = messageApiService.generateInnerOS(
            chatId,
            messageId,
            InnerOSGenerateRequest(currentUserMessage, currentAssistantReply),
        )
        // A response without data becomes a failure carrying the server's msg, or a fixed default
        // text when msg is blank.
        response.data ?: throw IllegalStateException(response.msg.ifBlank { "内心OS生成失败" })
    }

    override suspend fun unlockInnerOS(chatId: String, messageId: String, cost: Int): Resource<InnerOSUnlockResponse> = request {
        messageApiService.unlockInnerOS(chatId, messageId, InnerOSUnlockRequest(cost))
    }

    /**
     * With a ReliableMessageDelivery the decision is queued durably and retried until the server
     * takes it.
     */
    override suspend fun discardReplyOutputGate(chatId: String, gateId: String): Resource<Unit> = request {
        // The elvis operator falls back to the direct API call when submitReplyGate returns null,
        // not only when there is no reliable delivery.
        reliableDelivery?.submitReplyGate(chatId, gateId, "discard")
            ?: messageApiService.discardReplyOutputGate(chatId, gateId)
        Unit
    }

    override suspend fun commitReplyOutputGate(chatId: String, gateId: String): Resource<ReplyOutputGateControlResponse> = request {
        // The same fallback applies here, and the control response comes from whichever path
        // answered.
        reliableDelivery?.submitReplyGate(chatId, gateId, "commit")
            ?: messageApiService.commitReplyOutputGate(chatId, gateId)
    }

    override suspend fun stageReplyGateCommit(chatId: String, gateId: String, messages: List<Message>): Resource<Unit> = request {
        // Without a reliable delivery nothing is staged, and the call still reports success.
        reliableDelivery?.stageReplyGate(chatId, gateId, "commit", messages)
        Unit
    }

    /**
     * The flow emits nothing when there is no durable outbox.
     */
    override fun observeDurableMessages(chatId: String): Flow<DurableChatState> =
        reliableDelivery?.observe(chatId) ?: emptyFlow()

    /**
     * Marks the ids deleted on this device, removes their rows, and hides any of them still
     * pending in the outbox.
     */
    override suspend fun hideMessagesLocally(chatId: String, messageIds: Collection<String>): Resource<Set<String>> = request {
        // The returned set is whatever markDeleted reports, which need not be every id passed in.
        val hidden = locallyDeletedMessageStore.markDeleted(chatId, messageIds)
        messageDao.deleteByMessageIds(chatId, messageIds.toList())
        // Only ids carrying the local_ prefix are passed to hidePending, with the prefix removed.
        messageIds.filter { it.startsWith("local_") }.forEach {
            reliableDelivery?.hidePending(chatId, it.removePrefix("local_"))
        }
        ChatFirstScreenMessageMemoryCache.clear(chatId)
        hidden
    }

    override suspend fun accessImage(chatId: String, messageId: String, selectedMode: String?): Resource<ImageAccessResponse> = request {
        messageApiService.accessImage(chatId, messageId, ImageAccessRequest(selectedMode))
    }

    /**
     * Cancellation is rethrown so coroutine cancellation keeps propagating instead of being
     * reported as an error. Every other throwable becomes a Resource.error with a user-facing
     * message.
     */
    private suspend fun <T> request(block: suspend () -> T): Resource<T> = try {
        Resource.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Resource.error(error, error.toUserFacingMessage())
    }

    private suspend fun <T> voiceCallRequest(block: suspend () -> T): Resource<T> = try {
        Resource.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        // Errors are first mapped to voice-call control exceptions. Their message falls back to
        // the generic send-failure text rather than the plain user-facing default.
        val mapped = error.toVoiceCallControlIfNeeded()
        Resource.error(mapped, mapped.toMessageRepositoryUserVisibleMessage())
    }

    /**
     * The still-open body is handed to the caller, who must read and close it. Header values are
     * Base64-decoded, and a blank assistant id or ASR text becomes null; the transport header is
     * used as sent.
     */
    private fun Response<ResponseBody>.toVoiceCallAudioStream(): VoiceCallAudioStreamResponse {
        // A non-2xx status is thrown as an HttpException so that voiceCallRequest can map it.
        if (!isSuccessful) throw HttpException(this)
        val body = body() ?: throw IllegalStateException("语音流为空")
        return VoiceCallAudioStreamResponse(
            body = body,
            text = decodeVoiceCallHeaderText(headers()[VOICE_CALL_TEXT_HEADER]),
            mimeType = body.contentType()?.toString(),
            transport = headers()[VOICE_CALL_TRANSPORT_HEADER],
            assistantMessageId = decodeVoiceCallHeaderText(headers()[VOICE_CALL_ASSISTANT_MESSAGE_ID_HEADER]).ifBlank { null },
            asrText = decodeVoiceCallHeaderText(headers()[VOICE_CALL_ASR_TEXT_HEADER]).ifBlank { null },
        )
    }
}
