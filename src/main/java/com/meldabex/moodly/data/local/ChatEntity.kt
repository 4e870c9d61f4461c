/*
 * Plain immutable data holder for one chat's character, last message and time, unread count, pin
 * and online flags, and optional availability.
 */
package com.meldabex.moodly.data.local

data class ChatEntity(
    val chatId: String,
    val characterUid: String,
    val characterName: String,
    val characterAvatar: String,
    val lastMessage: String,
    val lastMessageTime: String,
    val unreadCount: Int,
    val isPinned: Boolean,
    val isOnline: Boolean,
    val availability: String?,
)
