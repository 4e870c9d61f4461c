/*
 * Builds the home chat tab from two view models. ChatViewModel's uiState drives the header, the
 * progress bar, the error text, the empty hint and the chat list. YouthModeViewModel's enabled
 * flag adds the youth-safe role list above them. Row taps, deletes and dialog actions are passed
 * into ChatViewModel, and its events flow is collected here together with onChatSelected and the
 * context. Screen-local state lives in remember and is handed down to ChatList: the highlighted
 * row, the single revealed swipe row and the long-pressed chat.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.isOfficialAccount
import com.meldabex.moodly.ui.chat.ChatViewModel
import com.meldabex.moodly.ui.youth.YouthModeViewModel

/**
 * The chat list tab of home: the official assistant first, then the chats, each swipeable to
 * delete; a long press offers pin, the moments block toggle and delete. While youth mode is on,
 * the youth-safe roles are listed above the chats.
 */
@Composable
fun HomeScreen(
    onChatSelected: (ChatItem) -> Unit,
    onRoleClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    chatViewModel: ChatViewModel = hiltViewModel(),
    youthModeViewModel: YouthModeViewModel = hiltViewModel(),
) {
    // Both flows are collected as Compose state, so every new state from either view model
    // recomposes the screen.
    val uiState by chatViewModel.uiState.collectAsState()
    val youthModeState by youthModeViewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Kept as the MutableState itself rather than a delegated var. ChatList and its rows read and
    // write it through chatListRevealedChatId and setChatListRevealedChatId, so all rows share
    // this one slot.
    val revealedChatIdDelegate = remember { mutableStateOf<String?>(null) }
    // Set when a row is tapped, through onChatOpened, and never cleared in this screen. The last
    // opened chat therefore stays shaded.
    var highlightedChatId by remember { mutableStateOf<String?>(null) }
    // Non-null while the long-press dialog is open. Every dialog action sets it back to null
    // before calling the view model.
    var longPressedChat by remember { mutableStateOf<ChatItem?>(null) }
    val listState = rememberLazyListState()
    // Changes on each ON_RESUME of the lifecycle owner.
    val resumeKey = rememberHomeResumeScrollResetKey()

    // Keyed on the view model, so the collection starts once and restarts only if a different
    // ChatViewModel instance is passed in. It is cancelled when HomeScreen leaves composition.
    LaunchedEffect(chatViewModel) {
        chatViewModel.events.collect(HomeScreenHomeScreenClosure4x1x1(onChatSelected, context))
    }
    // Each return to home starts the list at the top again.
    LaunchedEffect(resumeKey) {
        // The effect also runs on first composition, because its first key value starts it. The
        // isNotEmpty check skips scrolling when the list has no items.
        if (uiState.chats.isNotEmpty()) listState.scrollToItem(0)
    }

    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "消息", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Disabled while isRefreshing is true, so the button cannot start another refresh
            // while one is shown as running.
            TextButton(onClick = { chatViewModel.refresh() }, enabled = !uiState.isRefreshing) { Text("刷新") }
        }
        // One bar covers both the first load and any later refresh.
        if (uiState.isLoading || uiState.isRefreshing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        uiState.errorMessage?.let { message ->
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        // With youth mode on, the role list takes weight 1 and the chat list weight 2 of the
        // remaining height, about one third and two thirds. With youth mode off, the chat list
        // gets all of it.
        if (youthModeState.enabled) {
            Text(
                text = "青少年模式 · 推荐角色",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )
            YouthSafeRoleList(
                roles = youthSafeRoles,
                onRoleSelected = { role -> onRoleClick(role.id) },
                modifier = Modifier.weight(1f),
            )
        }
        // hasLoaded keeps the hint hidden until the first load finishes, and the errorMessage
        // check keeps it from appearing next to an error.
        if (uiState.hasLoaded && uiState.chats.isEmpty() && uiState.errorMessage == null) {
            Text(text = "还没有聊天，去角色页找个角色聊聊吧", modifier = Modifier.padding(16.dp))
        }
        // A tap first marks the row as highlighted here, then passes the chat to
        // chatViewModel.openChat. Swipe deletes and long-press deletes both go to
        // chatViewModel.deleteChat.
        ChatList(
            items = uiState.chats,
            highlightedChatId = highlightedChatId,
            onChatOpened = { chatId -> highlightedChatId = chatId },
            onChatSelected = { chat -> chatViewModel.openChat(chat) },
            onDeleteChat = { chat -> chatViewModel.deleteChat(chat) },
            revealedChatIdDelegate = revealedChatIdDelegate,
            onChatLongPressed = { chat -> longPressedChat = chat },
            modifier = Modifier.weight(2f),
            listState = listState,
        )
    }

    // The dialog uses the chat as it was captured at long-press time, so the pin label reflects
    // is_pinned from that moment.
    longPressedChat?.let { chat ->
        AlertDialog(
            onDismissRequest = { longPressedChat = null },
            title = { Text(chat.character_name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = {
                        longPressedChat = null
                        chatViewModel.togglePinned(chat)
                    }) { Text(if (chat.is_pinned) "取消置顶" else "置顶聊天") }
                    // Block and delete are offered only when isOfficialAccount() is false for the
                    // chat. Otherwise only pin and unpin remain.
                    if (!chat.isOfficialAccount()) {
                        // The label closure is remembered per chat, so it is rebuilt only when the
                        // long-pressed chat changes. It is invoked with the button's RowScope.
                        val blockLabel = remember(chat) { HomeScreenHomeScreenClosure7x2x2(chat) }
                        TextButton(onClick = {
                            longPressedChat = null
                            chatViewModel.toggleBlock(chat)
                        }) { blockLabel(this) }
                        TextButton(onClick = {
                            longPressedChat = null
                            chatViewModel.deleteChat(chat)
                        }) { Text("删除聊天") }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { longPressedChat = null }) { Text("取消") }
            },
        )
    }
}
