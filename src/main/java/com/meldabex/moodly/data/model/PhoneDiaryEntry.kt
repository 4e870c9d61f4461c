/*
 * Models a diary entry read from JSON through Gson, with snake_case keys mapped by SerializedName.
 * The content and evidence segments may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 日记条目；state 为 locked 或 unlocked。 */
data class PhoneDiaryEntry(
    val id: String = "",
    val title: String = "",
    val emoji: String? = null,
    val preview: String = "",
    @SerializedName("time_label") val timeLabel: String = "",
    val state: String = PhoneDiaryEntry.STATE_LOCKED,
    val lock: PhoneLock? = null,
    @SerializedName("content_segments") val contentSegments: List<PhoneSegment>? = null,
    @SerializedName("meta_label") val metaLabel: String? = null,
    @SerializedName("evidence_segments") val evidenceSegments: List<PhoneSegment>? = null,
) {
    /**
     * These state values also serve as the state default, so an entry built without a state is
     * locked.
     */
    companion object {
        const val STATE_LOCKED = "locked"
        const val STATE_UNLOCKED = "unlocked"
    }

    /**
     * Any state other than exactly "unlocked" reads as locked.
     */
    val isUnlocked: Boolean get() = state == STATE_UNLOCKED
}
