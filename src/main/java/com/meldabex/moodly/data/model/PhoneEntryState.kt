package com.meldabex.moodly.data.model

/** 入口全局状态 */
data class PhoneEntryState(
    val enabled: Boolean = false,
    val door: PhoneDoor? = null,
    val doorbell: PhoneDoorbell? = null,
)
