/*
 * Keeps each reply gate decision as a JSON string in a private shared preferences file, keyed by
 * account, chat and gate. Every read and write runs on the IO dispatcher under one mutex, so
 * read-modify-write steps cannot interleave. A decision is recorded once, read back per account,
 * and then either removed on acknowledgment or pushed back with a growing delay, which rearm
 * resets. A failed synchronous commit throws.
 */
package com.meldabex.moodly.data.local

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Durable decision queue, one entry per account, chat and gate, kept in
 * shared preferences as JSON.
 */
@Singleton
class ReplyGateDecisionStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences("reply_gate_decisions_v1", Context.MODE_PRIVATE)
    private val mutex = Mutex()
    private val gson = Gson()

    /**
     * Joins account, chat and gate with colons, so every write for the same triple lands on the
     * same entry.
     */
    private fun key(row: ReplyGateDecision) = "${row.account}:${row.chat}:${row.gate}"

    /**
     * Null or unparseable JSON yields null, so corrupt entries count as absent here and are
     * skipped by pending and rearm.
     */
    private fun decode(value: String?): ReplyGateDecision? =
        value?.let { runCatching { gson.fromJson(it, ReplyGateDecision::class.java) }.getOrNull() }

    /** Idempotently record a gate's first terminal decision; a conflicting decision throws. */
    suspend fun record(row: ReplyGateDecision) = withContext(Dispatchers.IO) {
        mutex.withLock {
            require(row.decision == "commit" || row.decision == "discard")
            val stored = decode(prefs.getString(key(row), null))
            check(stored == null || stored.decision == row.decision) { "回复处理状态已确定" }
            // An existing row is rewritten unchanged, so repeating the same decision keeps its
            // attempts and retry time.
            check(prefs.edit().putString(key(row), gson.toJson(stored ?: row)).commit()) { "回复状态保存失败" }
        }
    }

    suspend fun pending(account: String): List<ReplyGateDecision> = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Returns every decodable row of the account whatever its nextRetryAtMs, in the map's
            // unspecified order.
            prefs.all.values.mapNotNull { decode(it as? String) }.filter { it.account == account }
        }
    }

    suspend fun retryLater(row: ReplyGateDecision, maxAttempts: Int = 10) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // A row already acknowledged is gone, so nothing is written.
            val stored = decode(prefs.getString(key(row), null)) ?: return@withContext
            val attempts = stored.attempts + 1
            // The delay is 5 s times 2 to the power of attempts, with the exponent capped at 6,
            // and is then capped at 5 minutes. For example, 1 attempt gives 10 s, 3 give 40 s and
            // 6 give 320 s, capped to 300 s. Reaching maxAttempts sets Long.MAX_VALUE, which holds
            // the row back until rearm.
            val next = if (attempts >= maxAttempts) Long.MAX_VALUE else System.currentTimeMillis() +
                (5_000L * (1L shl attempts.coerceAtMost(6))).coerceAtMost(5 * 60_000L)
            check(prefs.edit().putString(key(row), gson.toJson(stored.copy(
                attempts = attempts,
                nextRetryAtMs = next,
            ))).commit()) { "Check failed." }
        }
    }

    /** Resets attempts and retry time of every stored decision of the account. */
    suspend fun rearm(account: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // One editor gathers every update so they are all committed together.
            val edit = prefs.edit()
            prefs.all.values.mapNotNull { decode(it as? String) }
                .filter { it.account == account }
                .forEach { edit.putString(key(it), gson.toJson(it.copy(attempts = 0, nextRetryAtMs = 0L))) }
            check(edit.commit()) { "Check failed." }
        }
    }

    suspend fun acknowledge(row: ReplyGateDecision) = withContext(Dispatchers.IO) {
        mutex.withLock {
            val stored = decode(prefs.getString(key(row), null)) ?: return@withContext
            // A row is removed only when the decisions match, so acknowledging a different
            // decision leaves the stored one in place.
            if (stored.decision == row.decision) {
                check(prefs.edit().remove(key(row)).commit()) { "Check failed." }
            }
        }
    }
}
