/*
 * Describes a queued outgoing message request for an account, stored as JSON; attempts starts at 0
 * and error at null.
 */
package com.meldabex.moodly.data.local

data class MessageOutboxEntity(
    val accountId: String,
    val clientMessageId: String,
    val chatId: String,
    val requestJson: String,
    val createdAt: Long,
    val state: String,
    val attempts: Int = 0,
    val error: String? = null,
)
