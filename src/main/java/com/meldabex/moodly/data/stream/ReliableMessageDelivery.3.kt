package com.meldabex.moodly.data.stream

import androidx.room.withTransaction
import com.google.gson.Gson
import com.meldabex.moodly.core.ChatLatencyTrace
import com.meldabex.moodly.data.local.MessageOutboxEntity
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.model.SendMessageResponse
import com.meldabex.moodly.data.network.MessageApiService
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class ReliableMessageDelivery @Inject constructor(
    private val db: MoodlyDatabase,
    private val api: MessageApiService,
    private val gson: Gson,
) {
    private val sendLocks = Array(64) { Mutex() }

    private suspend fun transmit(
        row: MessageOutboxEntity,
        reconcileFirst: Boolean,
        manual: Boolean = false,
    ): SendMessageResponse {
        // Sends of the same account and client message id are serialized on one lock slot.
        val mutex = sendLocks[((row.accountId + ":" + row.clientMessageId).hashCode() ushr 1) % sendLocks.size]
        mutex.withLock {
            requireAccount(row.accountId)
            val dao = this.dao
            val latest = dao.get(row.accountId, row.clientMessageId)
                ?: error("发送记录不存在")
            val request = gson.fromJson(latest.requestJson, SendMessageRequest::class.java)
            if (latest.state in setOf("cancelled", "deleted")) {
                error("发送已取消")
            }
            // An earlier attempt may already have reached the server; ask before sending again.
            if (reconcileFirst || latest.state == "confirmed" || latest.attempts > 0) {
                val confirmed = api.confirmMessage(row.chatId, row.clientMessageId)
                requireAccount(row.accountId)
                if (confirmed.found) {
                    val message = confirmed.message ?: error("Required value was null.")
                    acknowledge(row.accountId, row.chatId, message, row.clientMessageId)
                    return SendMessageResponse(message)
                }
                // Once a send may have reached the server, an unconfirmed lookup only marks the
                // row failed; the message is never posted twice automatically.
                if (latest.attempts > 0 || latest.state == "confirmed") {
                    updateFailure(
                        latest,
                        "发送状态未确认，请核对聊天记录；重试仅重新查询",
                        "failed",
                    )
                    error("发送状态未确认，不自动重复发送")
                }
            }
            // Manual retries skip the age and attempt limits; automatic ones stop once
            // DeliveryPolicy.canRetry refuses.
            if (!manual && !DeliveryPolicy.canRetry(
                    latest.createdAt,
                    latest.attempts,
                    System.currentTimeMillis(),
                )
            ) {
                updateFailure(latest, "发送未确认，点击重试", "failed")
                error("发送已过期，请手动重试")
            }
            requireAccount(row.accountId)
            val sending = latest.copy(
                attempts = if (manual) 1 else latest.attempts + 1,
            )
            // The state is re-checked inside the transaction, so a confirm, cancel or delete that
            // lands after the first read is not overwritten with "sending".
            db.withTransaction {
                val current = dao.get(row.accountId, row.clientMessageId)
                    ?: error("发送记录已移除")
                if (current.state in setOf("confirmed", "cancelled", "deleted")) {
                    error("发送状态已变更")
                }
                dao.upsertMessages(
                    listOf(
                        latest.userMessage.toEntity(
                            row.accountId,
                            row.chatId,
                            LocalMessagePayloads.outgoingUserJson(request),
                            row.createdAt,
                            state = "sending",
                            source = "local",
                            error = "",
                            clientMessageId = row.clientMessageId,
                            reasoningStatus = "sent",
                            lastAttemptAt = sending.updated,
                            attemptCount = sending.attempts,
                        )
                    )
                )
                dao.upsertOutbox(sending)
            }
            return try {
                // Only the locally stored request is sent, re-read from the outbox under the lock,
                // so edits to the passed-in row never reach the server.
                val response = api.sendMessage(row.chatId, request!!)
                request.reply_output_gate?.gate_id?.let { gateId ->
                    ChatLatencyTrace.mark(gateId, "http_response_received")
                    response.assistantMessages.forEach { assistant ->
                        ChatLatencyTrace.link(gateId, assistant.id)
                    }
                }
                // With a "hold" gate, assistant replies are left out of the acknowledgement,
                // though they are still linked in the latency trace.
                val visibleAssistants = if (request.reply_output_gate?.mode == "hold") emptyList()
                else response.assistantMessages
                acknowledge(row.accountId, row.chatId, response.userMessage, row.clientMessageId, visibleAssistants)
                response
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // The failure is recorded only if the same account is still active, so another
                // account's view is never written.
                if (accountId() == row.accountId) {
                    updateFailure(
                        sending,
                        if (DeliveryPolicy.ambiguous(error)) "消息确认中" else "发送失败，点击重试",
                        if (DeliveryPolicy.ambiguous(error)) "sending" else "failed",
                    )
                }
                throw error
            }
        }
    }
}
