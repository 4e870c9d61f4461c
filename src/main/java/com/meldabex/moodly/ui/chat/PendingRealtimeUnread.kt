/*
 * Holds a conversation's latest message text, its time and unread count.
 */
package com.meldabex.moodly.ui.chat

data class PendingRealtimeUnread(
    val lastMessage: String,
    val lastMessageTime: String,
    val unreadCount: Int,
)
