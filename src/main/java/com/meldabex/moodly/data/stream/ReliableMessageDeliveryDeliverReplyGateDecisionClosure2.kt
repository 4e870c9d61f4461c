/*
 * Applies a reply-gate result to one account's chat when invoked as a suspend function. It first
 * calls requireAccount, then upserts each non-suppressed assistant message and saves it as a sync
 * member with a false flag. For a "discarded" status, it deletes each listed id and saves it as a
 * member with a true flag.
 */
package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.local.MessageSyncMemberEntity
import com.meldabex.moodly.data.local.ReplyGateDecision
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.ReplyOutputGateControlResponse

internal class ReliableMessageDeliveryDeliverReplyGateDecisionClosure2(
    private val delivery: ReliableMessageDelivery,
    private val row: ReplyGateDecision,
    private val result: ReplyOutputGateControlResponse
) : suspend () -> Unit {

    override suspend fun invoke() {
        delivery.requireAccount(row.account)
        for (message in result.assistant_messages) {
            // Suppressed messages are neither stored nor recorded as sync members
            if (!delivery.isSuppressed(row.account, row.chat, message)) {
                delivery.db.messageDao().upsert(message.toEntity(row.chat))
                delivery.dao.saveMember(MessageSyncMemberEntity(row.account, row.chat, message.id, false))
            }
        }
        // This runs after the upsert loop, so an id that appears in both lists is upserted first
        // and then deleted.
        if (result.status == "discarded") {
            for (id in result.assistant_message_ids) {
                // Each id is deleted through its own one-element list, so there is one DAO call
                // per id.
                delivery.db.messageDao().deleteByMessageIds(row.chat, listOf(id))
                delivery.dao.saveMember(MessageSyncMemberEntity(row.account, row.chat, id, true))
            }
        }
    }
}
