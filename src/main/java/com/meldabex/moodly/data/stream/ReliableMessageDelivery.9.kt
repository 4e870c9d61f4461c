package com.meldabex.moodly.data.stream

import com.google.gson.Gson
import com.meldabex.moodly.data.local.MessageEntity
import com.meldabex.moodly.data.local.MessageSyncMemberEntity
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.model.MessageListResponse
import com.meldabex.moodly.data.model.SendMessageRequest
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

@Singleton
class ReliableMessageDelivery @Inject constructor(
    private val gson: Gson,
) {
    /**
     * Without an account the result is an empty flow that completes at once.
     */
    fun observe(chat: String): Flow<DurableChatState> = accountId()?.let { account ->
        // Shared between the start and completion handlers of this observation
        val ref = AtomicReference<Any?>(null)
        combine(
            getDao().observeOutbox(account, chat),
            getDao().observeMembers(account, chat),
        ) { outbox, members ->
            requireAccount(account)
            // Synced messages are re-read on every outbox or member change instead of being
            // observed, so a change to them alone does not emit.
            val cached = getDao().syncedMessages(account, chat)
                .map(MessageEntity::toModel)
            // Only rows still "sending" or "failed" are rebuilt from their stored request JSON and
            // appended after the synced messages, so unsent messages stay visible.
            val rows = outbox.filter { it.state in setOf("sending", "failed") }
                .map { row ->
                    localMessage(
                        request = gson.fromJson(row.requestJson, SendMessageRequest::class.java),
                        time = row.createdAt,
                        state = row.state,
                        error = row.error,
                    )
                }
            val deleted = members.filter(MessageSyncMemberEntity::deleted)
                .map(MessageSyncMemberEntity::messageId)
                .toSet()
            // Local ids of outbox rows that no longer need to be shown as pending
            val acknowledged = outbox.filter {
                // These states end an outbox row's pending life, so its "local_" id goes into the
                // hidden set and the placeholder drops even if no synced copy has arrived.
                it.state in setOf("confirmed", "cancelled", "deleted")
            }.map { "local_${it.clientMessageId}" }
            DurableChatState(
                cached + rows,
                deleted + acknowledged,
            )
        }.distinctUntilChanged()
            .onStart(ReliableMessageDeliveryObserveClosure2(ref, this, chat))
            .onCompletion(ReliableMessageDeliveryObserveClosure3(ref, this))
            .flowOn(Dispatchers.IO)
    } ?: emptyFlow()

    /**
     * Back-off doubles with each idle round from 30 s to 120 s, then stays at 300 s; negative
     * counts also get 300 s.
     */
    internal fun syncIdleDelay(idle: Int): Long = when (idle) {
        0 -> 30_000L
        1 -> 60_000L
        2 -> 120_000L
        else -> 300_000L
    }

    private data class RecentResult(
        val page: MessageListResponse,
        val changed: Boolean,
    )

    data class SyncOutcome(
        val changed: Boolean,
        val more: Boolean,
    )
}
