package com.meldabex.moodly.data.stream

import androidx.room.withTransaction
import com.google.gson.Gson
import com.meldabex.moodly.data.local.MessageOutboxEntity
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.model.SendMessageResponse
import com.meldabex.moodly.data.repository.ChatFirstScreenMessageMemoryCache
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReliableMessageDelivery @Inject constructor(
    private val db: MoodlyDatabase,
    private val gson: Gson,
) {
    suspend fun send(chat: String, request: SendMessageRequest): SendMessageResponse {
        val account = accountId() ?: throw IllegalStateException("请先登录")
        val now = System.currentTimeMillis()
        db.withTransaction {
            requireAccount(account)
            val inserted = dao.enqueue(
                MessageOutboxEntity(account, request.client_message_id, chat, gson.toJson(request), now, "sending"),
            )
            // -1 means the outbox row already existed, so the local message is not written again
            if (inserted != -1L) db.messageDao().upsert(localMessage(request, now, "sending").toEntity(chat))
        }
        // The cached first screen for this chat would otherwise miss the new local message.
        ChatFirstScreenMessageMemoryCache.clear(chat)
        // Read back after the transaction so a retry with an existing row sends the stored
        // request.
        val row = dao.get(account, request.client_message_id) ?: throw IllegalStateException("发送记录未保存")
        // A reused client_message_id must carry the same chat and identical serialized request;
        // otherwise the stored outbox row belongs to a different message and sending it would
        // deliver the wrong content.
        if (row.chatId != chat || row.requestJson != gson.toJson(request)) throw IllegalStateException("发送ID已用于其他消息")
        // Recovery is requested even when transmit throws, but only if the same account is still
        // signed in, so a logout during the send does not resume another account's outbox.
        return try { transmit(row, false) } finally { if (accountId() == account) requestRecovery(chat) }
    }

    /**
     * The local id is derived from client_message_id, so the same request always maps to the same
     * local row and upsert replaces it.
     */
    private fun localMessage(request: SendMessageRequest, time: Long, state: String, error: String? = null) = Message(
        id = "local_${request.client_message_id}",
        role = "user",
        content = request.extra["display_content"] as? String ?: request.content,
        created_at = Instant.ofEpochMilli(time).toString(),
        content_type = request.content_type,
        media_url = request.media_url,
        extra = request.extra + mapOf(
            "client_message_id" to request.client_message_id,
            "local_delivery_state" to state,
            "local_delivery_error" to error,
        ),
        is_local = true,
    )
}
