/*
 * Pairs a chat with its settings, and either of the two may be null.
 */
package com.meldabex.moodly.data.model

data class ChatSessionSnapshot(
    val chat: ChatItem?,
    val settings: ChatSettingsResponse?
)
