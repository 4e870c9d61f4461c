/*
 * Keeps fetched messages and whether more exist; oldestFetchedMessageId defaults to the first
 * item's id, or null when items is empty.
 */
package com.meldabex.moodly.data.model

data class MessagePage(
    val items: List<Message>,
    val hasMore: Boolean,
    val oldestFetchedMessageId: String? = items.firstOrNull()?.id
)
