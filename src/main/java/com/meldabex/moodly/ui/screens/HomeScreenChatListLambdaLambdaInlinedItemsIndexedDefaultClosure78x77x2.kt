package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.ChatItem

/** Content type of a chat list item; chats have none. */
class HomeScreenChatListLambdaLambdaInlinedItemsIndexedDefaultClosure78x77x2(
  val items: List<ChatItem>
) : Function1<Int, Any?> {
  override fun invoke(
    index: Int
  ): Any? {
    // Read for the bounds check only; every chat has the same null type.
    items[index]
    return null
  }
}
