/*
 * Immutable pair of a last-message text and its time string, compared by value.
 */
package com.meldabex.moodly.ui.chat

internal data class UnreadProtectionSnapshot(
    val lastMessage: String,
    val lastMessageTime: String
)
