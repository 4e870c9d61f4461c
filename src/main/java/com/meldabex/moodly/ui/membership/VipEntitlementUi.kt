/*
 * Decides whether a VIP entitlement is still active by parsing its expiry text and comparing it
 * with the current clock.
 */
package com.meldabex.moodly.ui.membership

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun isVipEntitlementActive(isVip: Boolean, expireAt: String?): Boolean {
    // A missing or blank expiry counts as inactive even when isVip is true.
    if (!isVip || expireAt.isNullOrBlank()) return false
    val expireAtMillis = parseVipExpireAtMillis(expireAt) ?: return false
    return expireAtMillis > System.currentTimeMillis()
}

/**
 * Tries the parsers in order and returns from the first one that succeeds. Text without an offset
 * is read in the device's default zone, so "2030-01-01 00:00" expires at local midnight. Text that
 * no parser accepts gives null, which counts as inactive.
 */
private fun parseVipExpireAtMillis(value: String): Long? {
    runCatching { return Instant.parse(value).toEpochMilli() }
    runCatching { return OffsetDateTime.parse(value).toInstant().toEpochMilli() }

    for (formatter in localDateTimeFormatters) {
        runCatching {
            return LocalDateTime.parse(value, formatter)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }
    }

    return null
}

private val localDateTimeFormatters = listOf(
    DateTimeFormatter.ISO_LOCAL_DATE_TIME,
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
)
