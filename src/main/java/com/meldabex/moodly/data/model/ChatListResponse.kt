/*
 * Wraps a list of ChatItem entries in a single items field.
 */
package com.meldabex.moodly.data.model

data class ChatListResponse(
    val items: List<ChatItem>
)
