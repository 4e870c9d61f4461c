/*
 * Extends a given comparator with a tie-break on package length in minutes.
 */
package com.meldabex.moodly.ui.candy

import com.meldabex.moodly.data.model.VoiceCallCardPackage

/** 前一比较器相等时按分钟数升序；分钟数非正时由秒数向上取整得到。 */
class CandyViewModelPreferredVoiceCallPackageInlinedThenByClosure(
    private val baseComparator: Comparator<VoiceCallCardPackage>
) : Comparator<VoiceCallCardPackage> {
    override fun compare(
        left: VoiceCallCardPackage,
        right: VoiceCallCardPackage
    ): Int = baseComparator.compare(left, right).takeIf { it != 0 } ?: run {
        // For example, 0 minutes with 61 seconds gives (61+59)/60 = 2, and 60 seconds gives 1.
        val leftSortMinutes = left.minutes.takeIf { it > 0 } ?: ((left.seconds + 59) / 60)
        val rightSortMinutes = right.minutes.takeIf { it > 0 } ?: ((right.seconds + 59) / 60)
        compareValues(leftSortMinutes, rightSortMinutes)
    }
}
