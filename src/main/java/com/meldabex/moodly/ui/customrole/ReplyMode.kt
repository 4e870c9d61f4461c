package com.meldabex.moodly.ui.customrole

/**
 * How the role replies: "action" (with actions), "wechat" (short chat messages) or "novel".
 */
enum class ReplyMode(val apiValue: String) {
    Action("action"),
    WeChat("wechat"),
    Novel("novel");

    companion object {
        /**
         * Unknown, blank or null values fall back to Action.
         */
        fun fromApiValue(value: String?): ReplyMode =
            entries.firstOrNull { it.apiValue == value?.trim()?.lowercase() } ?: Action
    }
}
