package com.meldabex.moodly.data.local

/**
 * A reply gate's terminal decision ("commit" or "discard") for one account and chat, queued until
 * the server acknowledges it; attempts and nextRetryAtMs drive the retry backoff.
 */
data class ReplyGateDecision(
    val account: String,
    val chat: String,
    val gate: String,
    val decision: String,
    val attempts: Int = 0,
    val nextRetryAtMs: Long = 0L,
)
