package com.meldabex.moodly.data.stream

import androidx.room.withTransaction
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.ReplyGateDecision
import com.meldabex.moodly.data.local.ReplyGateDecisionStore
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.ReplyOutputGateControlResponse
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.repository.ChatFirstScreenMessageMemoryCache
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

// This file shows one part of the class ReliableMessageDelivery: the reply-gate
// staging, submission and delivery steps, which record gate decisions and push
// them to the server, then update local caches and archives.
// Used here, declared in other parts:
//   fun accountId(): String?
//   internal fun requireAccount(account: String)
//   private class RecentResult
@Singleton
class ReliableMessageDelivery @Inject constructor(
    internal val db: MoodlyDatabase,
    private val api: MessageApiService,
    private val mediaArchive: ChatMediaArchiveStore? = null,
    private val gateDecisions: ReplyGateDecisionStore? = null
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val recentResults = ConcurrentHashMap<Pair<String, String>, Pair<Long, RecentResult>>()

    /**
     * NonCancellable keeps the recorded decision and the local staging together even if the caller
     * is cancelled.
     */
    suspend fun stageReplyGate(chat: String, gate: String, decision: String, messages: List<Message>) = withContext(NonCancellable + Dispatchers.IO) {
        val account = accountId() ?: error("请先登录")
        // The decision is recorded before anything else, so it survives for a later delivery.
        gateDecisions?.record(ReplyGateDecision(account, chat, gate, decision))
        if (decision == "commit") {
            // Only a commit stages the messages, all in one transaction; a discard records the
            // decision and nothing more.
            db.withTransaction(ReliableMessageDeliveryStageReplyGateClosure2x1(this@ReliableMessageDelivery, account, messages, chat))
        }
    }

    /**
     * Runs NonCancellable so a decision that reached the server is still applied locally when the
     * caller goes away.
     */
    suspend fun submitReplyGate(chat: String, gate: String, decision: String): ReplyOutputGateControlResponse = withContext(NonCancellable + Dispatchers.IO) {
        val account = accountId() ?: error("请先登录")
        val pending = ReplyGateDecision(account, chat, gate, decision)
        gateDecisions?.record(pending)
        deliverReplyGateDecision(pending)
    }

    private suspend fun deliverReplyGateDecision(pending: ReplyGateDecision): ReplyOutputGateControlResponse {
        requireAccount(pending.account)
        try {
            val response = if (pending.decision == "commit") api.commitReplyOutputGate(pending.chat, pending.gate) else api.discardReplyOutputGate(pending.chat, pending.gate)
            // The account is checked again after the network call, so a sign-out or account switch
            // during the request stops the local write.
            requireAccount(pending.account)
            db.withTransaction(ReliableMessageDeliveryDeliverReplyGateDecisionClosure2(this, pending, response))
            // Only "visible" and "discarded" settle the decision; any other status keeps it queued
            // for retry.
            if (response.status in setOf("visible", "discarded")) {
                gateDecisions?.acknowledge(pending)
            } else {
                gateDecisions?.retryLater(pending, 3)
            }
            // The caches are cleared after the transaction, so the next read loads the updated
            // rows.
            ChatFirstScreenMessageMemoryCache.clear(pending.chat)
            recentResults.remove(pending.account to pending.chat)
            // Archiving is skipped if the active account changed meanwhile.
            if (accountId() == pending.account) {
                mediaArchive?.scheduleArchive(pending.chat, response.assistant_messages)
            }
            return response
        } catch (error: Exception) {
            // Any failure leaves the decision queued for a later retry.
            gateDecisions?.retryLater(pending)
            // The exception is rethrown after queuing, so the caller still sees the failure.
            throw error
        }
    }
}
