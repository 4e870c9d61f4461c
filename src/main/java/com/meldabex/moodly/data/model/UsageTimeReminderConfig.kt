/*
 * Holds the text, button label and closability of a usage-time rest reminder, with built-in
 * default wording.
 */
package com.meldabex.moodly.data.model

data class UsageTimeReminderConfig(
    val canClose: Boolean = true,
    val title: String = "休息一下吧",
    val desc: String = "你已经使用了一段时间，建议休息片刻，放松一下眼睛。",
    val button: String = "我知道了"
) {
    /**
     * These getters return the default text when the stored value is blank, such as "  ", which
     * constructor defaults alone do not cover.
     */
    val effectiveTitle: String
        get() = title.ifBlank { "休息一下吧" }

    val effectiveDesc: String
        get() = desc.ifBlank { "你已经使用了一段时间，建议休息片刻，放松一下眼睛。" }

    val effectiveButton: String
        get() = button.ifBlank { "我知道了" }
}
