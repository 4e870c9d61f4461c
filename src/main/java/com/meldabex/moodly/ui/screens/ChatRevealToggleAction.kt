package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.MutableState

import com.meldabex.moodly.data.model.ChatItem

/** Marks this chat row as the revealed one. */
internal class ChatRevealToggleAction(
  val chat: ChatItem,
  val revealedChatIdDelegate: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    // Only one row can be revealed at a time, so revealing this row closes any other that was
    // open.
    setChatListRevealedChatId(revealedChatIdDelegate, chat.id)
  }
}
