/*
 * Keeps the user's outgoing messages deliverable across restarts and network loss, and keeps the
 * local chat store in step with the server. send writes an outbox row and a "local_"-prefixed
 * placeholder message in one transaction, then transmit posts the request under a striped lock,
 * asking the server first whenever an earlier attempt may already have landed. acknowledge swaps
 * the placeholder for the server's message and records sync membership, while isSuppressed and
 * persistAllowed keep deleted or gated messages out of the store. While the app is in the
 * foreground, a loop calls recover every 15–20 s to retry due reply-gate decisions and outbox rows
 * and to refresh requested chats through refreshRecent, backing off per chat. observe merges
 * outbox rows with synced messages into a DurableChatState flow, and requireAccount re-checks the
 * signed-in account around each write.
 */
package com.meldabex.moodly.data.stream
import android.os.SystemClock
import androidx.room.withTransaction
import com.google.gson.Gson
import com.meldabex.moodly.core.ChatLatencyTrace
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource
import com.meldabex.moodly.data.local.MessageDeliveryDao
import com.meldabex.moodly.data.local.MessageEntity
import com.meldabex.moodly.data.local.MessageOutboxEntity
import com.meldabex.moodly.data.local.MessageSyncMemberEntity
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.ReplyGateDecision
import com.meldabex.moodly.data.local.ReplyGateDecisionStore
import com.meldabex.moodly.data.local.toEntity
import com.meldabex.moodly.data.local.toModel
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.MessageListResponse
import com.meldabex.moodly.data.model.ReplyOutputGateControlResponse
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.model.SendMessageResponse
import com.meldabex.moodly.data.model.isVoiceCallTurnMessage
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import com.meldabex.moodly.data.repository.ChatFirstScreenMessageMemoryCache
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException

@Singleton
class ReliableMessageDelivery @Inject constructor(
    internal val db: MoodlyDatabase,
    private val account: DeliveryAccount,
    private val api: MessageApiService,
    private val chatsApi: ChatApiService,
    private val deleted: LocallyDeletedMessageDataSource,
    private val gson: Gson,
    // Optional archive store.
    private val mediaArchive: ChatMediaArchiveStore? = null,
    // Last-decision reply gating; the feature no-ops when absent.
    private val gateDecisions: ReplyGateDecisionStore? = null,
) {
    /**
     * Holds the recovery loop started by foreground(true); each call to foreground cancels it and
     * replaces it, so at most one loop runs.
     */
    private var foregroundJob: Job? = null
    internal val dao: MessageDeliveryDao get() = db.messageDeliveryDao()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * transmit picks one of these 128 mutexes by hashing the account and client message id, so two
     * sends of the same id never overlap; unrelated ids may share a slot and wait on each other.
     */
    private val sendLocks = Array(128) { Mutex() }
    /**
     * Read from IO coroutines, hence volatile; when false, recover stops between items and
     * syncChat returns without touching the network.
     */
    @Volatile private var appActive = true
    /**
     * recover takes this lock with tryLock, so a second caller returns at once instead of queueing
     * behind a running pass.
     */
    private val syncLock = Mutex()
    private val recentLocks = Array(64) { Mutex() }
    /**
     * Maps account and chat to the elapsed-realtime stamp and last RecentResult, letting
     * refreshRecent reuse a result for 1.5 s; deliverReplyGateDecision removes the entry so the
     * next refresh fetches again.
     */
    private val recentResults = ConcurrentHashMap<Pair<String, String>, Pair<Long, RecentResult>>()

    /**
     * The account and chat currently on screen; requestRecovery uses its chat when no chat is
     * passed.
     */
    private val watchedChat = AtomicReference<Pair<String, String>?>(null)
    /**
     * Chats marked for a sync on the next recover pass; recover removes a key when it starts that
     * chat's sync.
     */
    private val requested = ConcurrentHashMap<Pair<String, String>, Boolean>()
    /**
     * Earliest elapsed-realtime at which each chat may sync again; a missing key reads as 0,
     * meaning due now.
     */
    private val nextCheck = ConcurrentHashMap<Pair<String, String>, Long>()
    /**
     * Count of consecutive unchanged or failed syncs per chat, capped at 4, which picks the delay
     * through syncIdleDelay.
     */
    private val idleChecks = ConcurrentHashMap<Pair<String, String>, Int>()
    /**
     * Keyed by account and client message id; throttles automatic resends so each outbox row is
     * tried at most once per 30 s.
     */
    private val nextSendCheck = ConcurrentHashMap<Pair<String, String>, Long>()
    /**
     * Elapsed realtime is monotonic and ignores wall-clock changes, so every schedule map uses it,
     * while outbox creation times and retry windows use System.currentTimeMillis.
     */
    private fun now() = SystemClock.elapsedRealtime()

    /**
     * Returns null when signed out; otherwise marks the chat watched and queues a sync, and the
     * returned key is what unwatchChat expects.
     */
    internal fun watchChat(chat: String): Pair<String, String>? {
        val account = accountId() ?: return null
        val key = account to chat
        watchedChat.set(key)
        requestRecovery(chat)
        return key
    }

    internal fun unwatchChat(key: Pair<String, String>) {
        // compareAndSet clears the slot only if it still holds this key, so closing an older
        // screen after a newer one opened leaves the newer chat watched.
        watchedChat.compareAndSet(key, null)
    }
    fun accountId(): String? = account.currentId()
    /**
     * Called before and after suspension points and inside transactions; throwing inside
     * withTransaction rolls the transaction back, so nothing is written for an account that signed
     * out or switched.
     */
    internal fun requireAccount(accountId: String) {
        if (accountId() != accountId) throw IllegalStateException("account changed")
    }

    /**
     * Cancelling the old loop before launching a new one means repeated calls with true still
     * leave a single loop; going inactive leaves no loop at all.
     */
    fun foreground(active: Boolean) {
        appActive = active
        if (active) requestRecovery()
        foregroundJob?.cancel()
        foregroundJob = if (active) scope.launch {
            accountId()?.let { gateDecisions?.rearm(it) }
            while (isActive) {
                recover()
                // nextLong excludes its upper bound, so the +1 makes the pause any value from 15
                // 000 to 20 000 ms inclusive.
                delay(
                    Random.nextLong(
                        15_000L,
                        20_000L + 1L,
                    ),
                )
            }
        } else null
    }

    /**
     * Clears every in-memory schedule and cached result, then drops sync cursors and members
     * together in one transaction; outbox rows are left as they are.
     */
    suspend fun resetLocalSync() {
        watchedChat.set(null)
        requested.clear()
        nextCheck.clear()
        idleChecks.clear()
        nextSendCheck.clear()
        recentResults.clear()
        db.withTransaction {
            dao.clearCursors()
            dao.clearAllMembers()
        }
    }

    fun requestRecovery(chat: String? = watchedChat.get()?.second) {
        val account = accountId() ?: return
        if (chat != null) {
            val key = account to chat
            requested[key] = true
            // computeIfPresent only brings an existing schedule closer: a due time of now+300 000
            // becomes now+30 000, while a chat with no entry is already due.
            nextCheck.computeIfPresent(key) { _, due -> minOf(due, now() + 30_000) }
        }
        // The 250 ms pause lets several requests fall into one recover call, and recover's tryLock
        // drops runs that overlap a pass already in progress.
        if (appActive) scope.launch { delay(250); recover() }
    }

    /**
     * After the insert, the row is read back and compared with this chat and request JSON, so
     * reusing a client message id for a different message throws instead of overwriting; finally
     * always requests recovery, so a failed or unconfirmed send is picked up by the loop.
     */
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
        // Dropping the cached first screen makes the chat reload with the new placeholder
        // included.
        ChatFirstScreenMessageMemoryCache.clear(chat)
        val row = dao.get(account, request.client_message_id) ?: throw IllegalStateException("发送记录未保存")
        if (row.chatId != chat || row.requestJson != gson.toJson(request)) throw IllegalStateException("发送ID已用于其他消息")
        return try { transmit(row, false) } finally { if (accountId() == account) requestRecovery(chat) }
    }

    /**
     * For client id "c1" this yields id "local_c1"; the content comes from
     * extra["display_content"] when it is a String, and the error entry is added to extra only
     * when error is non-null.
     */
    internal fun localMessage(request: SendMessageRequest, time: Long, state: String, error: String? = null) = Message(
        id = "local_${request.client_message_id}",
        sender_type = "user",
        content = request.extra["display_content"] as? String ?: request.content,
        created_at = Instant.ofEpochMilli(time).toString(),
        content_type = request.content_type,
        media_url = request.media_url,
        extra = request.extra + listOfNotNull(
            "client_message_id" to request.client_message_id,
            "local_delivery_state" to state,
            error?.let { "local_delivery_error" to it },
        ),
    )

    /**
     * reconcileFirst asks the server before posting; manual marks a user-triggered retry, which
     * bypasses the retry window and restarts the attempt count at 1.
     */
    private suspend fun transmit(
        row: MessageOutboxEntity,
        reconcileFirst: Boolean,
        manual: Boolean = false,
    ): SendMessageResponse {
        // Sends of the same account and client message id are serialized on one lock slot.
        val mutex = sendLocks[((row.accountId + ":" + row.clientMessageId).hashCode() ushr 1) % sendLocks.size]
        mutex.withLock {
            requireAccount(row.accountId)
            val dao = this.dao
            val latest = dao.get(row.accountId, row.clientMessageId)
                ?: error("发送记录不存在")
            val request = gson.fromJson(latest.requestJson, SendMessageRequest::class.java)
            if (latest.state in setOf("cancelled", "deleted")) {
                error("发送已取消")
            }
            // An earlier attempt may already have reached the server; ask before sending again.
            if (reconcileFirst || latest.state == "confirmed" || latest.attempts > 0) {
                // confirmMessage looks the message up by client id; when it is found, acknowledge
                // stores it and the call returns without posting again.
                val confirmed = api.confirmMessage(row.chatId, row.clientMessageId)
                requireAccount(row.accountId)
                if (confirmed.found) {
                    val message = confirmed.message ?: error("Required value was null.")
                    acknowledge(row.accountId, row.chatId, message, row.clientMessageId)
                    return SendMessageResponse(message)
                }
                // Not found, yet an attempt was already made or the row is marked confirmed: the
                // row is set to failed and the call throws rather than risk a duplicate;
                // reconcileFirst alone with zero attempts falls through to a real send.
                if (latest.attempts > 0 || latest.state == "confirmed") {
                    updateFailure(
                        latest,
                        "发送状态未确认，请核对聊天记录；重试仅重新查询",
                        "failed",
                    )
                    error("发送状态未确认，不自动重复发送")
                }
            }
            // Automatic sends stop once DeliveryPolicy.canRetry rejects the row's age and attempt
            // count, leaving it failed for the user to retry.
            if (!manual && !DeliveryPolicy.canRetry(
                    latest.createdAt,
                    latest.attempts,
                    System.currentTimeMillis(),
                )
            ) {
                updateFailure(latest, "发送未确认，点击重试", "failed")
                error("发送已过期，请手动重试")
            }
            requireAccount(row.accountId)
            val sending = latest.copy(
                attempts = if (manual) 1 else latest.attempts + 1,
            )
            // Re-reading inside the transaction lets a cancel, delete or acknowledge that landed
            // during the confirm call abort the send before anything is posted.
            db.withTransaction {
                val current = dao.get(row.accountId, row.clientMessageId)
                    ?: error("发送记录已移除")
                if (current.state in setOf("confirmed", "cancelled", "deleted")) {
                    error("发送状态已变更")
                }
                transmitRowUpdate(row, sending, request, current)
            }
            return try {
                val response = api.sendMessage(row.chatId, request!!)
                // With a gate id, the HTTP response is marked on the latency trace and each
                // assistant message id is linked to that gate.
                request.reply_output_gate?.gate_id?.let { gateId ->
                    ChatLatencyTrace.mark(gateId, "http_response_received")
                    response.assistantMessages.forEach { assistant ->
                        ChatLatencyTrace.link(gateId, assistant.id)
                    }
                }
                // In "hold" mode, assistant replies are not stored here; they reach the store
                // through the reply-gate decision path.
                val visibleAssistants = if (request.reply_output_gate?.mode == "hold") emptyList()
                else response.assistantMessages
                acknowledge(row.accountId, row.chatId, response.userMessage, row.clientMessageId, visibleAssistants)
                response
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Ambiguous errors keep the row "sending" so recover reconciles it with the
                // server; other errors mark it "failed" until the user retries. Both are written
                // only if the account is unchanged.
                if (accountId() == row.accountId) {
                    updateFailure(
                        sending,
                        if (DeliveryPolicy.ambiguous(error)) "消息确认中" else "发送失败，点击重试",
                        if (DeliveryPolicy.ambiguous(error)) "sending" else "failed",
                    )
                }
                throw error
            }
        }
    }

    /**
     * Rows already confirmed, cancelled or deleted are left as they are; otherwise the outbox
     * state and the placeholder are rewritten with the error so the UI shows it.
     */
    private suspend fun updateFailure(row: MessageOutboxEntity, error: String, state: String) {
        db.withTransaction {
            requireAccount(row.accountId)
            val current = dao.get(row.accountId, row.clientMessageId)
            if (current?.state in setOf("confirmed", "cancelled", "deleted")) return@withTransaction
            dao.update(row.accountId, row.clientMessageId, state, row.attempts, error)
            val request = gson.fromJson(row.requestJson, SendMessageRequest::class.java)
            db.messageDao().upsert(localMessage(request, row.createdAt, state, error).toEntity(row.chatId))
        }
        ChatFirstScreenMessageMemoryCache.clear(row.chatId)
    }

    /**
     * Returns whether the main message was written; the additional messages are stored too, but
     * only when persistAllowed accepts each one.
     */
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
            // The owner id is trusted only for a server message, never for a "local_" placeholder,
            // and an existing outbox row for it must belong to this chat, or check throws and
            // rolls the transaction back.
            val safeOwner = owner?.takeIf { !stored.id.startsWith("local_") }
            if (safeOwner != null) {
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
            // Server-side user messages become sync members unless a member row already marks them
            // deleted or the chat's locally deleted list contains them.
            if (
                canonical.sender_type == "user" &&
                !canonical.id.startsWith("local_")
            ) {
                val saved = dao.member(account, chat, canonical.id)
                val removed = saved?.deleted == true ||
                    deleted.loadDeletedMessageIds(chat).contains(canonical.id)
                if (!removed) dao.saveMember(MessageSyncMemberEntity(account, chat, canonical.id, false))
            }
            others.map { it.normalizedForChatUi() }.forEach { item ->
                if (persistAllowed(account, chat, item)) {
                    delivered += item
                }
            }
            // Once the server copy is in, the placeholder is removed and the outbox row is
            // confirmed, except when the user deleted it in the meantime.
            if (!safeOwner.isNullOrBlank()) {
                db.messageDao().deleteByMessageIds(chat, listOf("local_$safeOwner"))
                val status = dao.get(account, safeOwner)?.state
                if (status != "deleted") dao.confirm(account, safeOwner)
            }
            written
        }
        ChatFirstScreenMessageMemoryCache.clear(chat)
        if (accountId() == account) {
            // Archiving covers only messages actually written, runs after the commit, and is
            // skipped if the account changed.
            mediaArchive?.scheduleArchive(
                chat,
                delivered
            )
        }
        return ok
    }

    /**
     * Returns true only when the message was written. Example: extra["reply_output_gate"] with
     * status "held" returns false before any database read.
     */
    private suspend fun persistAllowed(
        account: String,
        chat: String,
        message: Message
    ): Boolean {
        if (isSuppressed(account, chat, message) || message.isVoiceCallTurnMessage()) return false
        val status = (message.extra["reply_output_gate"] as? Map<*, *>)?.get("status")
        if (status in setOf("held", "discarded")) return false
        // A member row means the message was already synced or marked deleted, so it is not
        // written again.
        if (dao.member(account, chat, message.id) != null) return false
        if (!message.id.startsWith("local_") && db.messageDao().getByMessageId(
                chat,
                message.id
            ) != null
        ) {
            return false
        }
        db.messageDao().upsert(message.normalizedForChatUi().toEntity(chat))
        return true
    }

    /**
     * Without a client id, the chat's locally deleted list decides. When the outbox row is
     * "deleted", the server id is also marked deleted and saved as a deleted member, so later
     * checks are caught by the member row.
     */
    internal suspend fun isSuppressed(account: String, chat: String, message: Message): Boolean {
        val clientId = message.extra["client_message_id"] as? String
            ?: return message.id in deleted.loadDeletedMessageIds(chat)
        val row = dao.get(account, clientId)
        if (row?.state == "deleted") {
            deleted.markDeleted(chat, listOf(message.id))
            dao.saveMember(MessageSyncMemberEntity(account, chat, message.id, true))
            return true
        }
        return message.id in deleted.loadDeletedMessageIds(chat)
    }

    /**
     * Does nothing when signed out, when the row is missing or when it belongs to another chat;
     * otherwise hides the outbox row and removes its placeholder in one transaction.
     */
    suspend fun hidePending(chat: String, clientId: String) {
        val account = accountId() ?: return
        db.withTransaction {
            requireAccount(account)
            val row = dao.get(account, clientId) ?: return@withTransaction
            if (row.chatId != chat) return@withTransaction
            dao.hideOutbox(account, clientId)
            db.messageDao().deleteByMessageIds(chat, listOf("local_$clientId"))
        }
    }

    /**
     * Only failed rows of the given chat are retried, always asking the server first, and with
     * manual set so the retry window does not block it.
     */
    suspend fun retry(chat: String, clientId: String) {
        val account = accountId() ?: return
        val row = dao.get(account, clientId) ?: return
        if (row.chatId != chat || row.state != "failed") return
        transmit(row, reconcileFirst = true, manual = true)
        requestRecovery()
    }

    /**
     * After this, transmit's check inside its transaction refuses to post the row, and the
     * placeholder is already gone.
     */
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

    /**
     * NonCancellable lets the decision record and the staged writes finish even if the caller is
     * cancelled; only "commit" writes the messages, through stageReplyGate(account, messages,
     * chat) inside one transaction.
     */
    suspend fun stageReplyGate(chat: String, gate: String, decision: String, messages: List<Message>) = withContext(NonCancellable + Dispatchers.IO) {
        val account = accountId() ?: error("请先登录")
        gateDecisions?.record(ReplyGateDecision(account, chat, gate, decision))
        if (decision == "commit") {
            db.withTransaction { stageReplyGate(account, messages, chat) }
        }
    }

    /**
     * The decision is recorded before the request, so if the request fails it stays queued and
     * recover delivers it later.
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
            // Any decision other than "commit" is sent as a discard.
            val response = if (pending.decision == "commit") api.commitReplyOutputGate(pending.chat, pending.gate) else api.discardReplyOutputGate(pending.chat, pending.gate)
            requireAccount(pending.account)
            db.withTransaction(ReliableMessageDeliveryDeliverReplyGateDecisionClosure2(this, pending, response))
            // "visible" and "discarded" count as final and clear the queued decision; any other
            // status keeps it queued for another attempt.
            if (response.status in setOf("visible", "discarded")) {
                gateDecisions?.acknowledge(pending)
            } else {
                gateDecisions?.retryLater(pending, 3)
            }
            ChatFirstScreenMessageMemoryCache.clear(pending.chat)
            // Dropping the cached recent result makes the next refresh fetch the replies this
            // decision released.
            recentResults.remove(pending.account to pending.chat)
            if (accountId() == pending.account) {
                mediaArchive?.scheduleArchive(pending.chat, response.assistant_messages)
            }
            return response
        } catch (error: Exception) {
            // Any failure leaves the decision queued for a later retry.
            gateDecisions?.retryLater(pending)
            throw error
        }
    }

    /*
     * Runs only when the sync lock is free: delivers due reply gate decisions
     * and outbox messages, then syncs the chats that were requested.
     */
    internal suspend fun recover() {
        // When another pass holds the lock, this call returns at once; early returns inside the
        // try still reach finally, which unlocks.
        if (!syncLock.tryLock()) return
        try {
                val account = accountId() ?: return
                val store = gateDecisions
                // At most three due gate decisions per pass; runCatching swallows failures because
                // deliverReplyGateDecision has already requeued them.
                store?.pending(account)
                    ?.filter { it.nextRetryAtMs <= System.currentTimeMillis() }
                    ?.take(3)?.forEach {
                        if (!appActive) return
                        runCatching { deliverReplyGateDecision(it) }
                    }
                // At most three outbox rows whose throttle has passed; each gets a 30 s throttle
                // before sending, and its chat is marked for sync so the result shows up.
                dao.pending(account)
                    .filter { now() >= (nextSendCheck[account to it.clientMessageId] ?: 0L) }
                    .take(3).forEach { row ->
                        val key = account to row.clientMessageId
                        if (now() < (nextSendCheck[key] ?: 0L)) return@forEach
                        nextSendCheck[key] = now() + 30_000L
                        requested[account to row.chatId] = true
                        if (!appActive) return
                        requireAccount(account)
                        try {
                            transmit(row, reconcileFirst = true)
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            // After an error, a row past its DeliveryPolicy retry window is marked
                            // failed, so it stops being retried automatically.
                            if (accountId() == account && !DeliveryPolicy.canRetry(row.createdAt, row.attempts, System.currentTimeMillis())) {
                                updateFailure(row, "状态未确认，点击重试", "failed")
                            }
                        }
                    }
                // At most three requested chats of this account whose nextCheck has passed; each
                // is removed from requested and given a provisional 30 s slot before syncing.
                requested.keys
                    .filter { it.first == account }
                    .filter { now() >= (nextCheck[it] ?: 0L) }
                    .take(3).forEach { key ->
                        if (!appActive) return
                        requireAccount(account)
                        requested.remove(key)
                        nextCheck[key] = now() + 30_000L
                        try {
                            val outcome = syncChat(account, key.second)
                            // A change resets the level to 0; otherwise it grows by one up to 4.
                            // For example, an unchanged sync at level 1 gives level 2 and a 120 s
                            // wait unless outcome.more asks for 30 s.
                            val level = if (outcome.changed) 0 else ((idleChecks[key] ?: 0) + 1).coerceAtMost(4)
                            idleChecks[key] = level
                            nextCheck[key] = now() + if (outcome.more) 30_000L else syncIdleDelay(level)
                            idleChecks.remove(key)
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            // Failures raise the level the same way; a chat is requeued only while
                            // its level is below 3, so repeated failures stop requeueing it and it
                            // waits for its next scheduled check.
                            val level = ((idleChecks[key] ?: 0) + 1).coerceAtMost(4)
                            idleChecks[key] = level
                            // A chat the server answers with 404 is checked again only after five minutes.
                            val delay = if (error is HttpException && error.code() == 404) 300_000L else syncIdleDelay(level)
                            nextCheck[key] = now() + delay
                            if (level < 3) requested[key] = true
                        }
                    }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other exception ends the pass quietly; the next loop tick or requestRecovery
            // starts a fresh one.
            return
        } finally {
            syncLock.unlock()
        }
    }

    /**
     * Returns early without syncing while the app is inactive; more is always false here, so
     * recover uses the idle schedule.
     */
    suspend fun syncChat(account: String, chat: String): SyncOutcome {
        if (!appActive) return SyncOutcome(false, false)
        val refreshed = refreshRecent(account, chat)
        return SyncOutcome(refreshed.changed, false)
    }

    /**
     * Throws when signed out; the returned page may be a cached result less than 1.5 s old.
     */
    suspend fun fetchRecentPage(chat: String): MessageListResponse =
        refreshRecent(accountId() ?: error("请先登录"), chat).page

    private suspend fun refreshRecent(account: String, chat: String): RecentResult {
        // One lock out of a fixed stripe, picked by account and chat.
        recentLocks[((account + chat).hashCode() ushr 1) % recentLocks.size].withLock {
            requireAccount(account)
            val cacheKey = account to chat
            // Reuse a result computed less than 1.5 s ago.
            recentResults[cacheKey]
                ?.takeIf { now() - it.first < 1_500L }
                ?.let { return it.second.copy(changed = false) }

            // The ids of the latest 20 local rows, minus placeholders and voice-call turn
            // messages, are sent comma-joined to fetchRecentMessages; with none, a plain fetch of
            // 20 is made.
            val localAtStart = db.messageDao().getLatest(chat, 20)
                .associateBy { it.messageId }
            val localVisibleIds = localAtStart.values
                .filterNot { it.messageId.startsWith("local_") }
                .filterNot { it.toModel().isVoiceCallTurnMessage() }
                .map { it.messageId }
            val page = if (localVisibleIds.isEmpty()) api.fetchMessages(chat, null, 20)
            else api.fetchRecentMessages(chat, localVisibleIds.joinToString(","), 20)

            requireAccount(account)
            // refreshRecentPass fills this flag and both lists inside the transaction; they are
            // read only after it commits.
            val changed = Ref.BooleanRef()
            val changedMessages = mutableListOf<Message>()
            val visibleMessages = mutableListOf<Message>()
            db.withTransaction {
                requireAccount(account)
                // The page merge and its deletions run in one transaction, so either both apply
                // or neither does.
                refreshRecentPass(account, page, chat, localAtStart, changed, changedMessages, visibleMessages, localVisibleIds)
            }
            // Drop the chat's cached first screen when anything changed.
            if (changed.element) ChatFirstScreenMessageMemoryCache.clear(chat)
            if (accountId() == account) mediaArchive?.scheduleArchive(chat, changedMessages)
            // The page returned and cached keeps its metadata but its items are replaced by the
            // visible messages, and it is cached with the current elapsed-realtime stamp.
            return RecentResult(page.copy(items = visibleMessages), changed.element).also {
                recentResults[cacheKey] = now() to it
            }
        }
    }

    /**
     * Returns null when signed out or when the message is suppressed; the suppression check can
     * itself record deleted marks.
     */
    suspend fun canonicalSnapshot(chat: String, message: Message): Message? {
        val account = accountId() ?: return null
        if (isSuppressed(account, chat, message)) return null
        return message
    }
    /**
     * Reports hidden when signed out, so nothing is shown without an account.
     */
    suspend fun isHidden(chat: String, id: String): Boolean {
        val account = accountId() ?: return true
        return dao.member(account, chat, id)?.deleted == true
    }

    /**
     * Emits again whenever the outbox or member tables change, each time re-reading synced
     * messages; outbox rows still sending or failed appear as placeholders, and the placeholder
     * ids of confirmed, cancelled or deleted rows join the deleted ids in the hidden set. With no
     * account the flow is empty.
     */
    fun observe(chat: String): Flow<DurableChatState> = accountId()?.let { account ->
        // Shared between the start and completion handlers of this observation
        val ref = AtomicReference<Pair<String, String>?>(null)
        combine(
            dao.observeOutbox(account, chat),
            dao.observeMembers(account, chat),
        ) { outbox, members ->
            requireAccount(account)
            val cached = dao.syncedMessages(account, chat)
                .map(MessageEntity::toModel)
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
     * Level 0 waits 30 s, 1 waits 60 s, 2 waits 120 s, and 3 or more waits 300 s, as does any
     * other value.
     */
    internal fun syncIdleDelay(idle: Int): Long = when (idle) {
        0 -> 30_000L
        1 -> 60_000L
        2 -> 120_000L
        else -> 300_000L
    }

    /**
     * The page returned by a recent-messages refresh, with whether that refresh changed the local
     * store.
     */
    private data class RecentResult(
        val page: MessageListResponse,
        val changed: Boolean,
    )

    /**
     * more asks recover for a 30 s follow-up instead of the idle back-off; syncChat always sets it
     * to false.
     */
    data class SyncOutcome(
        val changed: Boolean,
        val more: Boolean,
    )
}
