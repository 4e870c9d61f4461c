/*
 * Upserts each given message into the chat's local table after normalization, skipping suppressed
 * ones, with the status in its reply_output_gate map set to visible.
 */
package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.normalizedForChatUi

suspend fun ReliableMessageDelivery.stageReplyGate(
    accountId: String,
    gate: List<Message>,
    chatId: String
) {
    requireAccount(accountId)
    gate.map { it.normalizedForChatUi() }.forEach { input ->
        if (isSuppressed(accountId, chatId, input)) return@forEach
        val replyGate = input.extra["reply_output_gate"] as? Map<*, *>
        val replyGateEntries = replyGate?.entries?.associate { it.key.toString() to it.value } ?: emptyMap()
        // Keys are turned into strings, and status is added last so it overrides any existing
        // value. A missing or non-map gate becomes just status visible.
        val replyGateNodes = replyGateEntries + ("status" to "visible")
        val item = input.copy(extra = input.extra + ("reply_output_gate" to replyGateNodes))
        val entity = item.toEntity(chatId)
        db.messageDao().upsert(entity)
    }
}
