package com.meldabex.moodly.data.stream

import androidx.room.withTransaction
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource
import com.meldabex.moodly.data.local.MessageSyncMemberEntity
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import javax.inject.Singleton

// Suppression and persistence checks for incoming messages, plus the hide, retry and cancel
// actions for outbox entries.
@Singleton
class ReliableMessageDelivery internal constructor(
    private val db: MoodlyDatabase,
    private val deleted: LocallyDeletedMessageDataSource,
) {
    private suspend fun persistAllowed(
        account: String,
        chat: String,
        message: Message
    ): Boolean {
        if (isSuppressed(account, chat, message) || message.isVoiceCallTurnMessage()) return false
        val status = (message.extra["reply_output_gate"] as? Map<*, *>)?.get("status")
        // Replies the output gate marked held or discarded are not persisted.
        if (status in setOf("held", "discarded")) return false
        // A recorded sync member means this message was already handled, so it is never stored
        // twice.
        if (dao.member(account, chat, message.id) != null) return false
        // Ids prefixed "local_" are placeholders and may be overwritten by upsert; any other id
        // already stored is a duplicate and is skipped.
        if (!message.id.startsWith("local_") && db.messageDao().getByMessageId(
                chat,
                message.id
            ) != null
        ) {
            return false
        }
        db.messageDao().upsert(normalizedForChatUi(message).toEntity(chat))
        return true
    }

    private suspend fun isSuppressed(account: String, chat: String, message: Message): Boolean {
        // Without a client id, only the chat's local deleted-id list can suppress the message.
        val clientId = message.extra["client_message_id"] as? String
            ?: return message.id in deleted.loadDeletedMessageIds(chat)
        val row = dao.get(account, clientId)
        // A deleted outbox row also records the server id, so later copies are caught here or by
        // the member check.
        if (row?.state == "deleted") {
            deleted.markDeleted(chat, listOf(message.id))
            dao.saveMember(MessageSyncMemberEntity(account, chat, message.id, true))
            return true
        }
        return message.id in deleted.loadDeletedMessageIds(chat)
    }

    suspend fun hidePending(chat: String, clientId: String) {
        val account = accountId() ?: return
        // The outbox change and the removal of the "local_" placeholder commit together or not at
        // all.
        db.withTransaction {
            requireAccount(account)
            val row = dao.get(account, clientId) ?: return@withTransaction
            // A client id belonging to another chat leaves both tables untouched.
            if (row.chatId != chat) return@withTransaction
            dao.hideOutbox(account, clientId)
            db.messageDao().deleteByMessageIds(chat, listOf("local_$clientId"))
        }
    }

    suspend fun retry(chat: String, clientId: String) {
        val account = accountId() ?: return
        val row = dao.get(account, clientId) ?: return
        // Only failed rows can be retried; pending, cancelled or sent rows are left as they are.
        if (row.chatId != chat || row.state != "failed") return
        transmit(row, reconcileFirst = true, manual = true)
        requestRecovery()
    }

    suspend fun cancel(chat: String, clientId: String) {
        val account = accountId() ?: return
        db.withTransaction {
            requireAccount(account)
            val row = dao.get(account, clientId) ?: return@withTransaction
            if (row.chatId != chat) return@withTransaction
            dao.update(account, clientId, "cancelled", row.attempts, "已取消")
            db.messageDao().deleteByMessageIds(chat, listOf("local_$clientId"))
        }
    }

}
