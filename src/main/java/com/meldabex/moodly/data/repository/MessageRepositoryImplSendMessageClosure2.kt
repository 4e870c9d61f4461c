/*
 * Carries the arguments of MessageRepositoryImpl.sendMessage into a suspend block that withContext
 * runs on the IO dispatcher. It builds one SendMessageRequest and sends it through the reliable
 * delivery when one is present, or else directly with retries on ambiguous failures. Only without
 * reliable delivery are the returned messages written to the DAO. The first-screen cache is
 * cleared and media archiving is scheduled either way, and every failure comes back as a
 * Resource.error.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.ReplyOutputGatePayload
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.model.SendMessageResult
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.model.normalizedForChatUi

import kotlinx.coroutines.CoroutineScope

/**
 * Sends one chat turn, stores the returned messages locally when no reliable delivery is
 * configured and schedules media archiving for them.
 */
internal class MessageRepositoryImplSendMessageClosure2(
    private val content: String?,
    private val contentType: String,
    private val mediaUrl: String?,
    private val mediaIds: List<String>,
    private val extra: Map<String, Any>?,
    private val clientMessageId: String?,
    private val turnReady: Boolean?,
    private val replyOutputGate: ReplyOutputGatePayload?,
    private val impl: MessageRepositoryImpl,
    private val chatId: String,
) : suspend (CoroutineScope) -> Resource<SendMessageResult> {

    override suspend fun invoke(scope: CoroutineScope): Resource<SendMessageResult> {
        return runCatching {
            // A null clientMessageId throws here, and runCatching reports it as a Resource.error
            // before anything is sent.
            val request = SendMessageRequest(
                content = content.orEmpty(),
                content_type = contentType,
                media_url = mediaUrl,
                media_ids = mediaIds,
                extra = extra.orEmpty(),
                client_message_id = requireNotNull(clientMessageId),
                turn_ready = turnReady,
                reply_output_gate = replyOutputGate,
            )
            val response = impl.reliableDelivery?.send(
                chatId,
                request,
            ) ?: impl.retryAmbiguousChatTurnRequest {
                impl.messageApiService.sendMessage(
                    chatId,
                    request,
                )
            }
            val userMessage = response.userMessage.normalizedForChatUi()
            val assistantMessages = response.assistantMessages
                .map { it.normalizedForChatUi() }
                .filterNot { it.isVoiceCallTurnMessage() }
                .mapNotNull { message ->
                    val delivery = impl.reliableDelivery
                    // canonicalSnapshot may return null. mapNotNull then drops that assistant
                    // message from both the result and archiving.
                    if (delivery != null) delivery.canonicalSnapshot(chatId, message) else message
                }
            // Only the user message is written at this point. With a reliable delivery the list is
            // empty and nothing is upserted.
            val entitiesToSave = if (impl.reliableDelivery == null) listOf(userMessage).map { it.toEntity(chatId) } else emptyList()
            if (entitiesToSave.isNotEmpty()) {
                impl.messageDao.upsert(entitiesToSave.first())
            }
            ChatFirstScreenMessageMemoryCache.clear(chatId)
            impl.chatMediaArchiveStore?.scheduleArchive(chatId, listOf(userMessage))
            // In hold mode, assistant messages are still returned to the caller but are neither
            // stored nor archived.
            if (assistantMessages.isNotEmpty() && replyOutputGate?.mode != "hold") {
                val assistantEntities = if (impl.reliableDelivery == null) {
                    assistantMessages.map { it.toEntity(chatId) }
                } else {
                    emptyList()
                }
                if (assistantEntities.isNotEmpty()) {
                    impl.messageDao.upsertAll(assistantEntities)
                }
                impl.chatMediaArchiveStore?.scheduleArchive(chatId, assistantMessages)
            }
            SendMessageResult(
                userMessage = userMessage,
                assistantMessages = assistantMessages,
                action = response.decision?.action.orEmpty(),
                state = response.state,
                turnStatus = response.turnStatus,
                membershipGuide = response.membershipGuide,
            )
        }.fold(
            onSuccess = { Resource.success(it) },
            onFailure = { Resource.error(it, it.toMessageRepositoryUserVisibleMessage()) },
        )
    }
}
