/*
 * Turns a timestamp string into a relative, Chinese-labelled time for moment lists. format parses
 * the text through parse, which tries three ISO-style forms in turn and converts each to the
 * system zone, then picks one label by elapsed minutes and calendar day; text matching none of the
 * forms comes back unchanged.
 */
package com.meldabex.moodly.ui.moments

import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

object MomentsTimeFormatter {
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    private val dateFormatter = DateTimeFormatter.ofPattern("M月d日")
    private val fullDateFormatter = DateTimeFormatter.ofPattern("yyyy年M月d日")

    fun format(
        raw: String,
        withTime: Boolean = true,
        now: ZonedDateTime = ZonedDateTime.now(),
    ): String {
        val time = parse(raw) ?: return raw
        // A time later than now gives a negative count, which falls into the first branch.
        val elapsedMinutes = Duration.between(time, now).toMinutes()

        val messageDate = time.toLocalDate()
        val today = now.toLocalDate()
        return when {
            elapsedMinutes < 1L -> "刚刚"
            elapsedMinutes < 60L -> "${elapsedMinutes}分钟前"
            // Reached only after at least an hour on the same day; 150 minutes gives 2 hours by
            // whole division.
            messageDate == today -> "${elapsedMinutes / 60L}小时前"
            messageDate == today.minusDays(1L) -> {
                if (withTime) "昨天 ${time.format(timeFormatter)}" else "昨天"
            }
            // Covers two to six days back, since yesterday is caught above; a message dated 3 days
            // before today yields 3.
            messageDate > today.minusDays(7L) -> {
                "${ChronoUnit.DAYS.between(messageDate, today)}天前"
            }
            messageDate.year == today.year -> time.format(dateFormatter)
            else -> time.format(fullDateFormatter)
        }
    }

    // Tries an offset timestamp, then an instant, then a local date-time in the system zone.
    private fun parse(raw: String): ZonedDateTime? {
        if (raw.isBlank()) return null
        val zone = ZoneId.systemDefault()
        runCatching { OffsetDateTime.parse(raw).atZoneSameInstant(zone) }
            .onSuccess { return it }
        runCatching { Instant.parse(raw).atZone(zone) }
            .onSuccess { return it }
        runCatching { LocalDateTime.parse(raw).atZone(zone) }
            .onSuccess { return it }
        return null
    }
}
