/*
 * Describes a reply to a reply output gate control call; each field is nullable or defaulted, and
 * snake_case names match the JSON keys.
 */
package com.meldabex.moodly.data.model

data class ReplyOutputGateControlResponse(
    val ok: Boolean? = null,
    val gate_id: String? = null,
    val status: String? = null,
    val assistant_messages: List<Message> = emptyList(),
    val assistant_message_ids: List<String> = emptyList(),
)
