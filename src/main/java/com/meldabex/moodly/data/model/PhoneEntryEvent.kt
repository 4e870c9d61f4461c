/*
 * Describes one entry event to report: a type string, an optional id, and a timestamp that
 * defaults to whole seconds since the epoch at construction.
 */
package com.meldabex.moodly.data.model

/** 入口事件上报 */
data class PhoneEntryEvent(
    val type: String,           // "shake_played" | "door_shown" | "door_click" | "doorbell_impression" | "doorbell_click" | "door_tooltip_shown"
    val id: String? = null,
    val ts: Long = System.currentTimeMillis() / 1000,
) {
    /**
     * The six type values listed beside the type field, for callers to reuse instead of raw
     * strings.
     */
    companion object {
        const val SHAKE_PLAYED = "shake_played"
        const val DOOR_SHOWN = "door_shown"
        const val DOOR_TOOLTIP_SHOWN = "door_tooltip_shown"
        const val DOOR_CLICK = "door_click"
        const val DOORBELL_IMPRESSION = "doorbell_impression"
        const val DOORBELL_CLICK = "doorbell_click"
    }
}
