/*
 * Pairs a value with the time it was stored, and judges whether it is still fresh.
 */
package com.meldabex.moodly.data.repository

internal data class TimedCache<T>(
    val data: T,
    val updatedAtMs: Long,
) {
    fun isFresh(nowMs: Long, ttlMs: Long): Boolean {
        // With updatedAtMs 1000 and ttlMs 500, nowMs 1500 is still fresh and 1501 is not.
        return nowMs - updatedAtMs <= ttlMs
    }
}
