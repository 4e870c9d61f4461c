/*
 * Merges a send result into the message list. The first entry whose id matches the local
 * placeholder or the confirmed user message is replaced by that user message plus its deduplicated
 * assistant replies, and other copies of those reply ids are dropped. If nothing matches, the pair
 * is appended.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.Message

object ChatSendResultMerger {
    fun apply(
        current: List<Message>,
        localMessageId: String,
        userMessage: Message,
        assistantMessages: List<Message>
    ): List<Message> {
        val normalizedAssistantMessages = assistantMessages
            .asSequence()
            .filter { it.id != userMessage.id }
            .distinctBy { it.id }
            .toList()

        val replacedIds = normalizedAssistantMessages.map { it.id }.toSet()
        val result = mutableListOf<Message>()
        var hasReplacedMessage = false

        current.forEach { message ->
            if (message.id == localMessageId || message.id == userMessage.id) {
                // Later matches are skipped, so a list holding both the placeholder and a server
                // copy gets the pair only once.
                if (!hasReplacedMessage) {
                    result.add(userMessage)
                    result.addAll(normalizedAssistantMessages)
                    hasReplacedMessage = true
                }
            } else if (message.id !in replacedIds) {
                result.add(message)
            }
        }

        if (!hasReplacedMessage) {
            result.add(userMessage)
            result.addAll(normalizedAssistantMessages)
        }

        return result
    }
}
