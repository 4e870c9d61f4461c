/*
 * Merges one fetched page of recent messages into a chat's local message table and sync-member
 * records. Listed removals are applied first. Then up to 20 page items are filtered, reconciled
 * against the stored row and the baseline snapshot, and upserted when they differ. Results reach
 * the caller through the shared changed flag and the two output lists.
 */
package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.local.MessageEntity
import com.meldabex.moodly.data.local.MessageSyncMemberEntity
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.MessageListResponse
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import kotlin.jvm.internal.Ref

suspend fun ReliableMessageDelivery.refreshRecentPass(
    accountId: String,
    page: MessageListResponse,
    chatId: String,
    baselineSnapshot: Map<String, MessageEntity>,
    changed: Ref.BooleanRef,
    persistedMessages: MutableList<Message>,
    acceptedMessages: MutableList<Message>,
    validClientIds: List<String>
) {
    requireAccount(accountId)
    // Only removals whose ids also appear in validClientIds are applied here.
    val removedIdsInPage = (page.removed_ids ?: emptyList())
        .filter { it in validClientIds }
    removedIdsInPage.forEach { messageId ->
        val current = db.messageDao().getByMessageId(chatId, messageId)
        // Only delete rows that are unchanged since the baseline snapshot.
        if (current == baselineSnapshot[messageId]) {
            db.messageDao().deleteByMessageIds(chatId, listOf(messageId))
            // Because null equals null, an id with neither a stored row nor a snapshot entry also
            // reaches here and is recorded as a deleted member.
            dao.saveMember(
                MessageSyncMemberEntity(accountId, chatId, messageId, deleted = true)
            )
            changed.element = true
        }
    }
    page.items.take(20).forEach { item ->
        val incoming = item.normalizedForChatUi()
        val replyGate = incoming.extra["reply_output_gate"] as? Map<*, *>
        // Skips any id in removed_ids, including ids the removal loop ignored for not being in
        // validClientIds.
        if (incoming.id in (page.removed_ids ?: emptyList())) return@forEach
        val suppressed = isSuppressed(accountId, chatId, incoming)
        val hiddenVoiceCallTurn = incoming.isVoiceCallTurnMessage()
        val gateStatus = replyGate?.get("status")
        if (suppressed || hiddenVoiceCallTurn || gateStatus == "held" || gateStatus == "discarded") {
            return@forEach
        }
        val given = db.messageDao().getByMessageId(chatId, incoming.id)
        val given_og = given?.toModel()
        // A stored row that differs from the baseline was changed locally during the pass, so it
        // wins over the incoming copy. An unchanged or missing row takes the server version.
        val current = if (given != null && given != baselineSnapshot[incoming.id]) {
            given.toModel()
        } else {
            incoming
        }
        // Example: with no stored row, given_og is null and current is incoming, so the message is
        // inserted. When the stored row is kept, it equals given_og and nothing is written.
        if (given_og != current) {
            db.messageDao().upsert(current.toEntity(chatId))
            changed.element = true
            persistedMessages += current
        }
        // Added even when no write happened, so every entry in persistedMessages is also in
        // acceptedMessages.
        acceptedMessages += current
        val member = dao.member(accountId, chatId, incoming.id)
        if (member == null || member.deleted) {
            dao.saveMember(MessageSyncMemberEntity(accountId, chatId, incoming.id, deleted = false))
        }
        val clientMessageId = current.extra["client_message_id"] as? String
        // A user message carrying a client id removes the row stored under local_ plus that id and
        // calls confirm for it.
        if (current.sender_type == "user" && !clientMessageId.isNullOrBlank()) {
            db.messageDao().deleteByMessageIds(chatId, listOf("local_$clientMessageId"))
            dao.confirm(accountId, clientMessageId)
        }
    }
}
