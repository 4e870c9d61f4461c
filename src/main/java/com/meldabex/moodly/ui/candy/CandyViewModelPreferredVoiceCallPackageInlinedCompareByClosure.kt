/*
 * Gives the primary order for voice call packages by their sort value.
 */
package com.meldabex.moodly.ui.candy

import com.meldabex.moodly.data.model.VoiceCallCardPackage

/** 按 sort 升序排列，非正值排在最后。 */
class CandyViewModelPreferredVoiceCallPackageInlinedCompareByClosure : Comparator<VoiceCallCardPackage> {
    /**
     * For example, sort values 3, 0 and -1 map to 3, MAX_VALUE and MAX_VALUE, so 3 comes first and
     * the other two tie.
     */
    override fun compare(
        left: VoiceCallCardPackage,
        right: VoiceCallCardPackage
    ): Int = compareValues(
        left.sort.takeIf { it > 0 } ?: Int.MAX_VALUE,
        right.sort.takeIf { it > 0 } ?: Int.MAX_VALUE
    )
}
