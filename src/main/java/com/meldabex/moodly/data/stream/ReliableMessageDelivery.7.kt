package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.local.ReplyGateDecisionStore
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import retrofit2.HttpException

@Singleton
class ReliableMessageDelivery @Inject constructor(
    private val gateDecisions: ReplyGateDecisionStore? = null,
) {
    private val syncLock = Mutex()
    private val requested = ConcurrentHashMap<Pair<String, String>, Boolean>()
    private val nextCheck = ConcurrentHashMap<Pair<String, String>, Long>()
    private val idleChecks = ConcurrentHashMap<Pair<String, String>, Int>()
    private val nextSendCheck = ConcurrentHashMap<Pair<String, String>, Long>()
    @Volatile private var appActive = false

    /*
     * Runs only when the sync lock is free: delivers due reply gate decisions
     * and outbox messages, then syncs the chats that were requested.
     */
    internal suspend fun recover() {
        // tryLock makes an overlapping call return at once instead of waiting, so only one pass
        // runs at a time.
        if (!syncLock.tryLock()) return
        try {
                // With no signed-in account the pass ends here; the finally block still releases
                // the lock.
                val account = accountId() ?: return
                val store = gateDecisions
                store?.pending(account)
                    ?.filter { it.nextAttemptAt <= System.currentTimeMillis() }
                    ?.take(3)?.forEach {
                        // This return leaves recover entirely, not just this item, once the app
                        // stops being active.
                        if (!appActive) return
                        runCatching { deliverReplyGateDecision(it) }
                    }
                getDao().pending(account)
                    .filter { now() >= (nextSendCheck[account to it.clientMessageId] ?: 0L) }
                    .take(3).forEach { row ->
                        val key = account to row.clientMessageId
                        if (now() < (nextSendCheck[key] ?: 0L)) return@forEach
                        // The 30-second backoff is stamped before sending, so a failed or hanging
                        // send is not retried on the next pass.
                        nextSendCheck[key] = now() + 30_000L
                        // Sending marks the chat for a sync later in this pass or a later one.
                        requested[account to row.chatId] = true
                        if (!appActive) return
                        requireAccount(account)
                        try {
                            transmit(row, fresh = true)
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            // The row is marked failed only if the same account is still signed in
                            // and the retry policy has run out.
                            if (accountId() == account && !DeliveryPolicy.canRetry(row.createdAt, row.attempts, System.currentTimeMillis())) {
                                updateFailure(row, "状态未确认，点击重试", "failed")
                            }
                        }
                    }
                requested.keys
                    .filter { it.first == account }
                    .filter { now() >= (nextCheck[it] ?: 0L) }
                    .take(3).forEach { key ->
                        if (!appActive) return
                        requireAccount(account)
                        // The chat is unrequested and pushed back before syncing, so a thrown
                        // error cannot cause an immediate retry loop.
                        requested.remove(key)
                        nextCheck[key] = now() + 30_000L
                        try {
                            val outcome = syncChat(account, key.second)
                            // Level counts unchanged syncs up to 4; a changed chat resets to 0.
                            val level = if (outcome.changed) 0 else ((idleChecks[key] ?: 0) + 1).coerceAtMost(4)
                            idleChecks[key] = level
                            nextCheck[key] = now() + if (outcome.more) 30_000L else syncIdleDelay(level)
                            idleChecks.remove(key)
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            val level = ((idleChecks[key] ?: 0) + 1).coerceAtMost(4)
                            idleChecks[key] = level
                            // A chat the server answers with 404 is checked again only after five minutes.
                            val delay = if (error is HttpException && error.code() == 404) 300_000L else syncIdleDelay(level)
                            nextCheck[key] = now() + delay
                            // From the third consecutive failure on, the chat is not re-requested
                            // and waits for a new request.
                            if (level < 3) requested[key] = true
                        }
                    }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return
        } finally {
            // Runs on every exit, including the early returns inside the loops.
            syncLock.unlock()
        }
    }

}
