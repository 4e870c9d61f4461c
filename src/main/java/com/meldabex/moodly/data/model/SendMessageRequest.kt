/*
 * Holds the body of an outgoing chat message; only content and client_message_id lack defaults, so
 * callers must supply both.
 */
package com.meldabex.moodly.data.model

data class SendMessageRequest(
    val content: String,
    val content_type: String = "text",
    val media_url: String? = null,
    val media_ids: List<String>? = null,
    val extra: Map<String, Any> = emptyMap(),
    val client_message_id: String,
    val turn_ready: Boolean? = null,
    val reply_output_gate: ReplyOutputGatePayload? = null
)
