/*
 * Checks YouthModeRestriction.currentOrNull on a fixed day: curfew runs from 22:00 up to but not
 * including 06:00 and wins over the daily limit, nothing applies while the mode is off, and the
 * daily limit starts at exactly 2,400 used seconds.
 */
package com.meldabex.moodly.data.repository

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class YouthModeRestrictionTest {
    private val day = LocalDate.of(2026, 3, 2)
    /**
     * Returns only the restriction's type, or null when none applies at that time.
     */
    private fun at(hour: Int, minute: Int, usedSeconds: Int = 0, enabled: Boolean = true) =
        YouthModeRestriction.currentOrNull(enabled, usedSeconds, day.atTime(hour, minute))?.type

    @Test
    fun curfewRunsFrom22To6AndComesBeforeTheDailyLimit() {
        assertNull(at(21, 59))
        assertEquals(YouthModeRestrictionType.Curfew, at(22, 0))
        assertEquals(YouthModeRestrictionType.Curfew, at(5, 59))
        assertNull(at(6, 0))
        // 3,000 s is past the 2,400 s limit, yet curfew is the one reported.
        assertEquals(YouthModeRestrictionType.Curfew, at(23, 0, usedSeconds = 3_000))
        assertNull(at(23, 0, usedSeconds = 3_000, enabled = false))
    }

    @Test
    fun dailyLimitIsFortyMinutesReachedInclusive() {
        assertNull(at(12, 0, usedSeconds = 40 * 60 - 1))
        assertEquals(YouthModeRestrictionType.DailyLimit, at(12, 0, usedSeconds = 40 * 60))
    }
}
