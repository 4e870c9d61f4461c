package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.ChatItem

/** Deletes the chat from the swipe action. */
internal class ChatDeleteAction(
  val onDeleteChat: (ChatItem) -> Unit,
  val chat: ChatItem
) : Function0<Unit> {
  /**
   * Passes the row's own chat, fixed when the action was built, not whatever the list holds now.
   */
  override fun invoke() {
    onDeleteChat(chat)
  }
}
