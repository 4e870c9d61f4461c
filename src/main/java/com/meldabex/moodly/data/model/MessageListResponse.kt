/*
 * Wraps one fetched batch of messages, a more-available flag, and removed ids.
 */
package com.meldabex.moodly.data.model

data class MessageListResponse(
    val items: List<Message>,
    val has_more: Boolean = false,
    val removed_ids: List<String>? = null
)
