/*
 * Moves one outbox entry to the sending status, taking its attempt count from sending. It also
 * upserts a matching local chat message in sending state that keeps current's creation time, so
 * both records show the send in progress.
 */
package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.local.MessageOutboxEntity
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.model.SendMessageRequest

suspend fun ReliableMessageDelivery.transmitRowUpdate(
    row: MessageOutboxEntity,
    sending: MessageOutboxEntity,
    request: SendMessageRequest,
    current: MessageOutboxEntity
) {
    requireAccount(row.accountId)
    dao.update(row.accountId, row.clientMessageId, "sending", sending.attempts, null)
    db.messageDao().upsert(localMessage(request, current.createdAt, "sending").toEntity(row.chatId))
}
