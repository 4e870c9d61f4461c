/*
 * Describes a past message the user quotes in a reply; requestContent builds the text sent onward,
 * and extra packs that text with the display text and every quote field into one map.
 */
package com.meldabex.moodly.ui.screens

data class QuotedMessage(
    val messageId: String,
    val role: String,
    val senderName: String,
    val previewText: String,
    val rawText: String,
    val messageType: String,
) {
    /**
     * trimIndent strips the shared indentation, giving four lines: quote header, role and raw
     * text, reply header, then replyText.
     */
    fun requestContent(replyText: String): String {
        return """
        【引用消息】本轮用户引用了历史消息，引用消息为：
        $role：$rawText
        【用户本轮回复】
        $replyText
        """.trimIndent()
    }

    /**
     * Map keys are snake_case.
     */
    fun extra(displayContent: String, requestContent: String): Map<String, Any?> {
        return mapOf(
            "display_content" to displayContent,
            "request_content" to requestContent,
            "quote_message_id" to messageId,
            "quote_role" to role,
            "quote_sender_name" to senderName,
            "quote_preview" to previewText,
            "quote_raw_text" to rawText,
            "quote_message_type" to messageType,
        )
    }
}
