/*
 * An app entry that is visible by default, with a badge count and an optional lock.
 */
package com.meldabex.moodly.data.model

data class PhoneAppItem(
    val key: String = "",
    val name: String = "",
    val badge: Int = 0,
    val visible: Boolean = true,
    val lock: PhoneLock? = null
)
