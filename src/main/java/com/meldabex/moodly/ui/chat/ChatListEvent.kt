package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.ChatItem

/**
 * One-off events of the home chat list: open a chat, or show a short message.
 */
sealed class ChatListEvent {
    data class OpenChat(val chat: ChatItem) : ChatListEvent()
    data class ShowToast(val message: String) : ChatListEvent()
}
