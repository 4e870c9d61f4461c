package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.data.model.ChatItem

/** A tap on a revealed row closes it instead of opening the chat. */
internal class ChatRowSelectAction(
  val chat: ChatItem,
  val onChatSelected: (ChatItem) -> Unit,
  val revealedChatIdDelegate: MutableState<String?>
) : Function1<ChatItem, Unit> {
  override fun invoke(
    it: ChatItem
  ) {
    // Checks against this row's chat, not the passed item; the first tap only closes the reveal.
    if (chatListRevealedChatId(revealedChatIdDelegate) == chat.id) {
      setChatListRevealedChatId(revealedChatIdDelegate, null)
    } else {
      // Forwards the item it was given, which may differ from the captured chat.
      onChatSelected(it)
    }
  }
}
