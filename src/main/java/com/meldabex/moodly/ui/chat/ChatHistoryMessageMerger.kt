/*
 * Merges fetched and current chat messages, dropping optimistic local user messages whose server
 * copy has arrived, then removing duplicate ids.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.Message

object ChatHistoryMessageMerger {
    fun merge(fetched: List<Message>, current: List<Message>): List<Message> {
        val deliveredClientIds = (fetched + current)
            .asSequence()
            .filter { it.sender_type.equals("user", ignoreCase = true) && !it.id.startsWith("local_") }
            .mapNotNull { it.extra["client_message_id"] as? String }
            .filter(String::isNotBlank)
            .toSet()

        // Example: a delivered user message with client_message_id "abc" removes the user message
        // "local_abc".
        val withoutDeliveredOptimisticMessages = (fetched + current).filterNot { message ->
            message.sender_type.equals("user", ignoreCase = true) &&
                message.id.startsWith("local_") &&
                deliveredClientIds.contains(message.id.removePrefix("local_"))
        }

        // distinctBy keeps the first occurrence, so a fetched message wins over a current one with
        // the same id.
        return withoutDeliveredOptimisticMessages.distinctBy { it.id }
    }
}
