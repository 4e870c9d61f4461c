/*
 * Collects one-off chat list events from a flow. OpenChat passes its chat to onChatSelected, and
 * ShowToast shows its message in the given context.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.widget.Toast

import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.ui.chat.ChatListEvent

import kotlinx.coroutines.flow.FlowCollector

/** Handles one-off chat list events: opening a chat or showing a toast. */
internal class HomeScreenHomeScreenClosure4x1x1(
  val onChatSelected: (ChatItem) -> Unit,
  val context: Context
) : FlowCollector<ChatListEvent> {
  override suspend fun emit(
    value: ChatListEvent
  ) {
    // The duration 0 is Toast.LENGTH_SHORT.
    when (value) {
      is ChatListEvent.OpenChat -> onChatSelected.invoke(value.chat)
      is ChatListEvent.ShowToast -> Toast.makeText(context, value.message, 0).show()
    }
  }
}
