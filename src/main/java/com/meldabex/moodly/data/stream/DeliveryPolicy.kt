/*
 * Retry rules for message delivery: ambiguous flags errors whose outcome is unknown, and canRetry
 * limits both the attempt count and the age.
 */
package com.meldabex.moodly.data.stream

import java.io.IOException

import retrofit2.HttpException

object DeliveryPolicy {
    const val MAX_ATTEMPTS = 3
    const val MAX_AGE_MS: Long = 10 * 60_000L

    /**
     * Returns true for I/O failures and for HTTP 408, 429 and 5xx responses.
     */
    fun ambiguous(error: Throwable): Boolean {
        if (error is IOException) return true
        if (error is HttpException) {
            val code = error.code()
            return code == 408 || code == 429 || code >= 500
        }
        return false
    }

    fun canRetry(createdAt: Long, attempts: Int, now: Long): Boolean {
        // With createdAt 0, now 600000 equals MAX_AGE_MS and fails; a clock behind createdAt also
        // fails.
        return attempts < MAX_ATTEMPTS && now >= createdAt && now - createdAt < MAX_AGE_MS
    }
}
