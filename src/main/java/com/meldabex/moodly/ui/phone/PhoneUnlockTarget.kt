/*
 * Bundles what an unlock applies to: type, id, display title and lock.
 */
package com.meldabex.moodly.ui.phone

import com.meldabex.moodly.data.model.PhoneLock

data class PhoneUnlockTarget(
    val targetType: String,
    val targetId: String,
    val title: String,
    val lock: PhoneLock
)
