/*
 * Holds the crisis support alert's texts and hotline; the effective getters fall back to built-in
 * defaults when values are blank.
 */
package com.meldabex.moodly.data.model

/** 危机支持弹窗的 title/desc/button/hotline 配置。 */
data class CrisisSupportAlertConfig(
    val canClose: Boolean = true,
    val title: String = "你并不孤单",
    val desc: String =
        "如果你正在经历难以承受的痛苦，请先停下来，联系可信任的人或专业支持。" +
            "若你或他人正处于紧急危险中，请立即拨打 110 或 120。",
    val button: String = "拨打心理援助热线",
    val hotline: String = "12356",
) {
    /**
     * ifBlank also treats whitespace-only text as blank, so "  " shows the default.
     */
    val effectiveTitle: String get() = title.ifBlank { "你并不孤单" }

    /**
     * An explicitly blank desc still shows the full default message.
     */
    val effectiveDesc: String
        get() = desc.ifBlank {
            "如果你正在经历难以承受的痛苦，请先停下来，联系可信任的人或专业支持。" +
                "若你或他人正处于紧急危险中，请立即拨打 110 或 120。"
        }

    val effectiveButton: String get() = button.ifBlank { "拨打心理援助热线" }

    /** 只保留数字的拨号号码，最长 16 位；为空时用默认热线。 */
    val effectiveHotline: String
        get() = hotline.filter { it.isDigit() }.take(16).ifBlank { "12356" }
}
