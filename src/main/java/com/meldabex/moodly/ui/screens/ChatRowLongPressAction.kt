/*
 * Binds one chat to the long-press callback, so the row can fire it without arguments.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.ChatItem

internal class ChatRowLongPressAction(
  val onChatLongPressed: (ChatItem) -> Unit,
  val chat: ChatItem
) : Function0<Unit> {
  override fun invoke() {
    onChatLongPressed(chat)
  }
}
