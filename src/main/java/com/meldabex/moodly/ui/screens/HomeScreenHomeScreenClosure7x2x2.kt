package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.meldabex.moodly.data.model.ChatItem

/** Label of the button that hides or shows the chat's posts. */
internal class HomeScreenHomeScreenClosure7x2x2(
  val chat: ChatItem
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(
    scope: RowScope
  ) {
    // The label offers the opposite of the current state: a blocked chat shows the option to
    // appear again.
    Text(
        text = if (chat.is_blocked) "重新出现在朋友圈" else "不再出现在朋友圈"
    )
  }
}
