package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.ChatItem

/** Item key for the chat list, built from the index and the chat at it. */
class HomeScreenChatListLambdaLambdaInlinedItemsIndexedDefaultClosure78x77x1(
  val key: Function2<Int, ChatItem, Any>,
  val items: List<ChatItem>
) : Function1<Int, Any> {
  /**
   * Throws if index is outside items, so the list must not shrink under the lazy list.
   */
  override fun invoke(
    index: Int
  ): Any = key.invoke(index, items[index])
}
