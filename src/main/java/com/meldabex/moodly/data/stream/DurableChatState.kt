/*
 * Pairs a chat's message list with the ids of removed messages.
 */
package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.model.Message

data class DurableChatState(
    val messages: List<Message>,
    val removedIds: Set<String>,
)
