package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.data.model.ChatItem

/** Clears the revealed chat if it is this row. */
internal class ChatRevealClearAction(
  val chat: ChatItem,
  val revealedChatIdDelegate: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    // Compare first so a clear from a row that is no longer the revealed one leaves the current
    // reveal alone.
    if (chatListRevealedChatId(revealedChatIdDelegate) == chat.id) {
      setChatListRevealedChatId(revealedChatIdDelegate, null)
    }
  }
}
