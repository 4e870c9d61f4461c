/*
 * Renders the lazy-list item at an index. Official accounts get a plain MoodlyChatRow, and every
 * other chat is wrapped in SwipeRevealChatRow. The reveal state is one chat id in the shared
 * revealedChatIdDelegate, so revealing one row hides any other. The toggle, clear and delete
 * actions are remembered per chat, so recompositions reuse them.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.isOfficialAccount

/** Renders one chat of the list; ordinary chats can be swiped to reveal a delete action. */
class HomeScreenChatListLambdaLambdaInlinedItemsIndexedDefaultClosure78x77x3(
  val items: List<ChatItem>,
  val highlightedChatId: String?,
  val onChatOpened: (String) -> Unit,
  val onChatSelected: (ChatItem) -> Unit,
  val onDeleteChat: (ChatItem) -> Unit,
  val revealedChatIdDelegate: MutableState<String?>,
  val onChatLongPressed: (ChatItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int
  ) {
    // The index comes from the lazy list and must be a valid position in items.
    val chat = items[index]
    if (chat.isOfficialAccount()) {
      // Official accounts get a plain row without swipe actions.
      MoodlyChatRow(chat = chat, isHighlighted = (chat.id == highlightedChatId), onChatOpened = onChatOpened, onChatSelected = onChatSelected)
    } else {
      // Example: if the delegate holds "a", row "a" is drawn revealed and row "b" is not.
      val revealed = (chatListRevealedChatId(revealedChatIdDelegate) == chat.id)
      // The only key is chat, so the captured delegate stays the same until the chat changes.
      val onRevealToggle = remember(chat) {
        ChatRevealToggleAction(chat, revealedChatIdDelegate)
      }
      val onRevealClear = remember(chat) {
        ChatRevealClearAction(chat, revealedChatIdDelegate)
      }
      // This is rebuilt when either the delete callback or the chat changes.
      val onDelete = remember(onDeleteChat, chat) {
        ChatDeleteAction(onDeleteChat, chat)
      }
      SwipeRevealChatRow(
          isRevealed = revealed,
          onRevealToggle = onRevealToggle,
          onRevealClear = onRevealClear,
          onDelete = onDelete,
          content = { ChatRowContentLambda(chat, highlightedChatId, onChatOpened, onChatSelected, onChatLongPressed, revealedChatIdDelegate)() }
      )
    }
  }
}
