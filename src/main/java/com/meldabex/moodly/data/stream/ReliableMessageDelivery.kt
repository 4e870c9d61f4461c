package com.meldabex.moodly.data.stream

import android.os.SystemClock
import androidx.room.withTransaction
import com.google.gson.Gson
import com.meldabex.moodly.data.local.ChatMediaArchiveStore
import com.meldabex.moodly.data.local.LocallyDeletedMessageDataSource
import com.meldabex.moodly.data.local.MessageDeliveryDao
import com.meldabex.moodly.data.local.MoodlyDatabase
import com.meldabex.moodly.data.local.ReplyGateDecisionStore
import com.meldabex.moodly.data.network.ChatApiService
import com.meldabex.moodly.data.network.MessageApiService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@Singleton
class ReliableMessageDelivery @Inject constructor(
    private val db: MoodlyDatabase,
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
    private var foregroundJob: Job? = null
    private val dao: MessageDeliveryDao get() = db.messageDeliveryDao()
    /**
     * SupervisorJob keeps one failed launch from cancelling the rest of the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val sendLocks = Array(128) { Mutex() }
    @Volatile private var appActive = true
    private val syncLock = Mutex()
    private val recentLocks = Array(64) { Mutex() }
    private val recentResults = ConcurrentHashMap<Pair<String, String>, Pair<Long, RecentResult>>()

    private val watchedChat = AtomicReference<Pair<String, String>?>(null)
    private val requested = ConcurrentHashMap<Pair<String, String>, Boolean>()
    private val nextCheck = ConcurrentHashMap<Pair<String, String>, Long>()
    private val idleChecks = ConcurrentHashMap<Pair<String, String>, Int>()
    private val nextSendCheck = ConcurrentHashMap<Pair<String, String>, Long>()
    private fun now() = SystemClock.elapsedRealtime()

    /**
     * Returns null without watching when no account is signed in. The returned key must be passed
     * back to unwatchChat.
     */
    internal fun watchChat(chat: String): Pair<String, String>? {
        val account = accountId() ?: return null
        val key = account to chat
        watchedChat.set(key)
        requestRecovery(chat)
        return key
    }

    internal fun unwatchChat(key: Pair<String, String>) {
        // Clears only if the same key is still watched, so a late unwatch of an old chat cannot
        // drop a newer watch.
        watchedChat.compareAndSet(key, null)
    }
    fun accountId(): String? = account.currentId()
    /**
     * Throws when the signed-in account differs from the given one, so work started under one
     * account cannot finish under another.
     */
    private fun requireAccount(accountId: String) {
        if (accountId() != accountId) throw IllegalStateException("account changed")
    }

    /**
     * Cancels any previous loop before starting a new one, so at most one foreground loop runs.
     * While active, it re-arms reply gating for the current account, then runs recovery every 15
     * to 20 seconds, both bounds inclusive.
     */
    fun foreground(active: Boolean) {
        appActive = active
        if (active) requestRecovery()
        foregroundJob?.cancel()
        foregroundJob = if (active) scope.launch {
            accountId()?.let { gateDecisions?.rearm(it) }
            while (isActive) {
                recover()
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
     * Clears in-memory schedules before the cursor and member tables. The two table clears happen
     * in a single transaction, so neither is cleared without the other.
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

    /**
     * Defaults to the watched chat. Marks it requested and pulls any scheduled check to at most 30
     * s from now, without pushing an earlier one later. Recovery is launched after a 250 ms delay
     * and only while the app is active.
     */
    fun requestRecovery(chat: String? = watchedChat.get()?.second) {
        val account = accountId() ?: return
        if (chat != null) {
            val key = account to chat
            requested[key] = true
            nextCheck.computeIfPresent(key) { _, due -> minOf(due, now() + 30_000) }
        }
        if (appActive) scope.launch { delay(250); recover() }
    }

}
