/*
 * Carries a regeneration outcome, with the chosen action kept as a plain string.
 */
package com.meldabex.moodly.data.model

data class RegenerateMessageResult(
    val userMessage: Message,
    val assistantMessages: List<Message>,
    val deletedMessageIds: List<String>,
    val action: String,
)
