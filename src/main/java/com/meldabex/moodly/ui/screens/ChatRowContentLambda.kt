/*
 * Builds the inner content of a swipeable chat row. It works out whether this chat is highlighted,
 * wraps the select and long-press callbacks in remembered action objects, and passes them to
 * MoodlyChatRow. The select action reads the same revealedChatIdDelegate as the reveal actions, so
 * tapping a revealed row closes it instead of opening the chat.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.meldabex.moodly.data.model.ChatItem

/** Chat row content rendered inside SwipeRevealChatRow. */
internal class ChatRowContentLambda(
  val chat: ChatItem,
  val highlightedChatId: String?,
  val onChatOpened: (String) -> Unit,
  val onChatSelected: (ChatItem) -> Unit,
  val onChatLongPressed: (ChatItem) -> Unit,
  val revealedChatIdDelegate: MutableState<String?>
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // True only when this row's id equals highlightedChatId.
    val highlighted = (chat.id == highlightedChatId)
    // The keys are chat and onChatSelected, not the delegate, so the action keeps the delegate it
    // was first built with.
    val onSelect = remember(chat, onChatSelected) {
      ChatRowSelectAction(chat, onChatSelected, revealedChatIdDelegate)
    }
    val onLongPress = remember(onChatLongPressed, chat) {
      ChatRowLongPressAction(onChatLongPressed, chat)
    }
    MoodlyChatRow(
        chat = chat,
        isHighlighted = highlighted,
        onChatOpened = onChatOpened,
        onChatSelected = onSelect,
        onChatLongPressed = onLongPress
    )
  }
}
