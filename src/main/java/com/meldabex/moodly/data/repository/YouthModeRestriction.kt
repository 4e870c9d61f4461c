/*
 * Decides whether youth mode blocks use at a given moment, returning a titled restriction or null.
 * Curfew is checked before the daily usage limit.
 */
package com.meldabex.moodly.data.repository

import java.time.LocalDateTime
import java.time.LocalTime

data class YouthModeRestriction(
    val type: YouthModeRestrictionType,
    val title: String,
    val message: String
) {
    companion object {
        fun currentOrNull(
            isEnabled: Boolean,
            dailyUsageSeconds: Int,
            now: LocalDateTime = LocalDateTime.now()
        ): YouthModeRestriction? {
            // When youth mode is off, nothing is restricted at any time or usage level.
            if (!isEnabled) return null

            val time = now.toLocalTime()
            // Curfew wins over the limit, so at 23:00 with usage over the limit the result is
            // Curfew.
            if (isCurfewTime(time)) {
                return YouthModeRestriction(
                    type = YouthModeRestrictionType.Curfew,
                    title = "现在是休息时间",
                    message = "青少年模式下 22:00 - 次日 6:00 暂停使用。早点休息,我们明天见。"
                )
            }

            // Reaching the limit exactly already counts as used up.
            if (dailyUsageSeconds >= DAILY_USAGE_LIMIT_SECONDS) {
                return YouthModeRestriction(
                    type = YouthModeRestrictionType.DailyLimit,
                    title = "今天玩得够久啦",
                    message = "青少年模式下每天最多使用 40 分钟。今天的时间用完了,明天再来找老师们学习吧。"
                )
            }

            return null
        }

        // Curfew spans 22:00 until 06:00 the next morning.
        private fun isCurfewTime(time: LocalTime): Boolean {
            // Hour 6 passes both tests, so 06:00 is allowed, while 22:00 is blocked.
            return time.hour >= 22 || time.hour < 6
        }
    }
}
