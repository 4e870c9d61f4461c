package com.meldabex.moodly.data.stream

import androidx.room.withTransaction
import com.google.gson.Gson
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource
import com.meldabex.moodly.data.local.MessageOutboxEntity
import com.meldabex.moodly.data.local.MessageSyncMemberEntity
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.repository.ChatFirstScreenMessageMemoryCache
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReliableMessageDelivery @Inject constructor(
    private val db: MoodlyDatabase, private val deleted: LocallyDeletedMessageDataSource,
    private val gson: Gson, private val mediaArchive: ChatMediaArchiveStore?
) {

    private suspend fun updateFailure(row: MessageOutboxEntity, error: String, state: String) {
        db.withTransaction {
            requireAccount(row.accountId)
            val current = dao.get(row.accountId, row.clientMessageId)
            // A terminal row is left untouched, so a failure report arriving after confirm, cancel
            // or delete cannot bring the message back as failed.
            if (current?.state in setOf("confirmed", "cancelled", "deleted")) return@withTransaction
            dao.update(row.accountId, row.clientMessageId, state, row.attempts, error)
            val request = gson.fromJson(row.requestJson, SendMessageRequest::class.java)
            db.messageDao().upsert(localMessage(request, row.createdAt, state, error).toEntity(row.chatId))
        }
        // The memory cache is cleared after the transaction so the first screen reloads the
        // committed rows.
        ChatFirstScreenMessageMemoryCache.clear(row.chatId)
    }

    suspend fun acknowledge(
        account: String,
        chat: String,
        message: Message,
        clientId: String? = null,
        others: List<Message> = emptyList()
    ): Boolean {
        val delivered = mutableListOf<Message>()
        val stored = message.normalizedForChatUi()
        val ok = db.withTransaction {
            requireAccount(account)
            val owner = clientId
                ?: (stored.extra["client_message_id"] as? String)
            // An id starting with "local_" is still a placeholder, so no outbox owner is attached
            // and no confirm or placeholder cleanup happens for it.
            val safeOwner = owner?.takeIf { !stored.id.startsWith("local_") }
            if (safeOwner != null) {
                // An acknowledgement for an outbox row from another chat aborts the whole
                // transaction instead of writing into the wrong chat.
                dao.get(account, safeOwner)?.let { row ->
                    check(row.chatId == chat) { "ack chat mismatch" }
                }
            }
            val canonical = if (safeOwner != null) {
                stored.copy(extra = stored.extra + ("client_message_id" to safeOwner))
            } else {
                stored
            }
            val written = persistAllowed(account, chat, canonical)
            if (written) delivered += canonical
            if (
                canonical.sender_type == "user" &&
                !canonical.id.startsWith("local_")
            ) {
                val saved = dao.member(account, chat, canonical.id)
                // A user message deleted locally, either through its sync member row or the
                // deleted-id list, is not registered again as a member.
                val removed = saved?.deleted == true ||
                    deleted.loadDeletedMessageIds(chat).contains(canonical.id)
                if (!removed) dao.saveMember(MessageSyncMemberEntity(account, chat, canonical.id, false))
            }
            others.map { it.normalizedForChatUi() }.forEach { item ->
                if (persistAllowed(account, chat, item)) {
                    delivered += item
                }
            }
            if (!safeOwner.isNullOrBlank()) {
                // The server copy replaces the optimistic "local_" placeholder built from the same
                // client id.
                db.messageDao().deleteByMessageIds(chat, listOf("local_$safeOwner"))
                val status = dao.get(account, safeOwner)?.state
                // A row already marked deleted keeps that state rather than being confirmed.
                if (status != "deleted") dao.confirm(account, safeOwner)
            }
            written
        }
        ChatFirstScreenMessageMemoryCache.clear(chat)
        // Media archiving is scheduled only when the acknowledged account is still the active one,
        // so a late acknowledgement for a switched-out account queues nothing.
        if (accountId() == account) {
            mediaArchive?.scheduleArchive(
                chat,
                delivered
            )
        }
        return ok
    }

}
