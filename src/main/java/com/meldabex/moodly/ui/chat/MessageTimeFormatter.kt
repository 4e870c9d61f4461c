/*
 * Turns message timestamp strings into Chinese chat labels and decides where time dividers appear.
 * Both public paths share one lenient parser that reads the value in the system zone. format
 * chooses a relative date label against now and appends the periodTime clock text, while
 * shouldShowTimestamp compares neighbouring messages by elapsed time.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.Message
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object MessageTimeFormatter {
    /**
     * Tried in order; the first that parses the whole string wins.
     */
    private val parsePatterns = listOf(
        DateTimeFormatter.ISO_LOCAL_DATE_TIME,
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    )

    private val zhLocale: Locale = Locale.SIMPLIFIED_CHINESE
    private val monthDayFormatter = DateTimeFormatter.ofPattern("M月d日", zhLocale)
    private val yearMonthDayFormatter = DateTimeFormatter.ofPattern("yyyy年M月d日", zhLocale)
    // Indexed by DayOfWeek.value % 7, so Sunday comes first
    private val weekdayLabels = listOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /**
     * The first message always gets a timestamp. For example, 10:00 then 10:04:59 hides it, while
     * 10:00 then 10:05 shows it.
     */
    fun shouldShowTimestamp(messages: List<Message>, index: Int): Boolean {
        if (index <= 0) return true

        val current = parse(messages[index].created_at)
        val previous = parse(messages[index - 1].created_at)
        // When either side won't parse, a timestamp is shown only where the raw strings differ.
        if (current == null || previous == null) {
            return messages[index].created_at != messages[index - 1].created_at
        }

        // abs() makes out-of-order messages count the same as in-order ones.
        val gap = Duration.between(previous, current).abs()
        return gap >= Duration.ofMinutes(5)
    }

    fun format(createdAt: String, now: ZonedDateTime = ZonedDateTime.now()): String {
        // Unparsable input is shown unchanged rather than blank.
        val target = parse(createdAt) ?: return createdAt
        val targetDate = target.toLocalDate()
        val today = now.toLocalDate()
        val time = periodTime(target)

        return when {
            targetDate == today -> time
            targetDate == today.minusDays(1) -> "昨天 $time"
            // Covers two to six days back, since yesterday is caught above; future dates fall
            // through to the date forms.
            !targetDate.isBefore(today.minusDays(6)) && targetDate.isBefore(today) -> "${weekdayLabels[target.dayOfWeek.value % 7]} $time"
            targetDate.year == now.year -> target.format(monthDayFormatter) + " $time"
            else -> target.format(yearMonthDayFormatter) + " $time"
        }
    }

    // Tries instant, offset, local date-time patterns, then a bare "HH:mm" taken as today
    private fun parse(value: String): ZonedDateTime? {
        if (value.isBlank()) return null
        val zone = ZoneId.systemDefault()

        return runCatching { Instant.parse(value).atZone(zone) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(value).atZoneSameInstant(zone) }.getOrNull()
            ?: parsePatterns.firstNotNullOfOrNull { pattern ->
                runCatching { LocalDateTime.parse(value, pattern).atZone(zone) }.getOrNull()
            }
            ?: runCatching {
                LocalTime.parse(value, DateTimeFormatter.ofPattern("HH:mm"))
                    .atDate(LocalDate.now())
                    .atZone(zone)
            }.getOrNull()
    }

    private fun periodTime(time: ZonedDateTime): String {
        val minute = time.minute.toString().padStart(2, '0')
        // Maps the 24-hour clock to 12-hour with a period word: 00:05 gives 凌晨 12:05, 12:30 gives
        // 中午 12:30, and 13:07 gives 下午 1:07.
        val (period, hour) = when (time.hour) {
            in 0..5 -> "凌晨" to if (time.hour == 0) 12 else time.hour
            in 6..8 -> "早上" to time.hour
            in 9..11 -> "上午" to time.hour
            12 -> "中午" to 12
            in 13..17 -> "下午" to time.hour - 12
            else -> "晚上" to time.hour - 12
        }
        return "$period $hour:$minute"
    }

    /**
     * Unlike format, returns an empty string when the value won't parse.
     */
    fun formatTime(createdAt: String): String {
        return parse(createdAt)?.let { periodTime(it) } ?: ""
    }
}
