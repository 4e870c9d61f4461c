/*
 * Holds one chat message as plain fields; createdAt is a String, and mediaUrl, interactionId and
 * extraJson may be null.
 */
package com.meldabex.moodly.data.local

data class MessageEntity(
    val messageId: String,
    val chatId: String,
    val senderType: String,
    val content: String,
    val createdAt: String,
    val contentType: String,
    val mediaUrl: String?,
    val interactionId: String?,
    val extraJson: String?,
    val isRead: Boolean,
    val isProactive: Boolean,
)
