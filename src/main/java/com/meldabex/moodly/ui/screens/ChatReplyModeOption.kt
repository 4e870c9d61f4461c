/*
 * Lists the reply styles a chat can use, each pairing the value sent to the API with a display
 * title and a sample reply.
 */
package com.meldabex.moodly.ui.screens

internal enum class ChatReplyModeOption(
    val apiValue: String,
    val title: String,
    val example: String
) {
    Wechat(
        apiValue = "wechat",
        title = "微信聊天模式",
        example = "你回来啦～今天累不累呀？"
    ),
    Action(
        apiValue = "action",
        title = "动作描述模式",
        example = "（轻轻靠近）今天怎么啦？"
    ),
    Novel(
        apiValue = "novel",
        title = "小说模式",
        example = "他抬眼看向你，声音放轻：今天累了吗？"
    );

    companion object {
        /**
         * Trims the input before matching; null, unknown or differently cased values fall back to
         * Action.
         */
        fun fromApiValue(value: String?): ChatReplyModeOption {
            val normalized = value?.trim()
            return entries.firstOrNull { it.apiValue == normalized } ?: Action
        }
    }
}
