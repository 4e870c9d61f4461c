/*
 * Supplies the pieces HomeScreen assembles: the lazy chat list, a plain chat row, a
 * swipe-to-delete wrapper, the built-in youth-safe roles with their list and row, and a
 * lifecycle-driven scroll reset key. The swiped-open row is held in one MutableState owned by the
 * caller, and it is read and written through chatListRevealedChatId and setChatListRevealedChatId.
 * SwipeRevealChatRow does not store the drag result. It reports it through callbacks and animates
 * to whatever isRevealed says. The list builders pass their rows, keys and content types to item
 * closures named with Closure suffixes.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.YouthSafeRole
import com.meldabex.moodly.data.model.isOfficialAccount
import com.meldabex.moodly.ui.chat.MessageTimeFormatter
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Width of the delete action a swipe reveals behind a chat row. */
private val ChatRowRevealWidth = 88.dp

/** Reads the id of the chat row whose swipe actions are open; at most one row is open. */
internal fun chatListRevealedChatId(revealedChatIdDelegate: MutableState<String?>): String? =
    revealedChatIdDelegate.value

/**
 * Writing null closes the open row. Writing an id replaces the previous one, because the slot
 * holds a single value.
 */
internal fun setChatListRevealedChatId(revealedChatIdDelegate: MutableState<String?>, chatId: String?) {
    revealedChatIdDelegate.value = chatId
}

/**
 * The chat list. Rows come from HomeScreenChatList…Closure78x77x3: the official assistant gets a
 * plain row, every other chat a swipe row with a delete action.
 */
@Composable
internal fun ChatList(
    items: List<ChatItem>,
    highlightedChatId: String?,
    onChatOpened: (String) -> Unit,
    onChatSelected: (ChatItem) -> Unit,
    onDeleteChat: (ChatItem) -> Unit,
    revealedChatIdDelegate: MutableState<String?>,
    onChatLongPressed: (ChatItem) -> Unit,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
) {
    // HomeScreen passes its own listState so it can scroll the list back to the top on resume.
    // Without one, a local state is remembered.
    LazyColumn(modifier = modifier.fillMaxSize(), state = listState) {
        // The row builder gets every callback plus the shared reveal state, and items() below
        // calls it once per index.
        val rowContent = HomeScreenChatListLambdaLambdaInlinedItemsIndexedDefaultClosure78x77x3(
            items,
            highlightedChatId,
            onChatOpened,
            onChatSelected,
            onDeleteChat,
            revealedChatIdDelegate,
            onChatLongPressed,
        )
        // Rows are keyed by chat.id. When a chat moves, for example after pinning, its remembered
        // item state, including its swipe offset, moves with it instead of staying at the old
        // position.
        items(
            count = items.size,
            key = HomeScreenChatListLambdaLambdaInlinedItemsIndexedDefaultClosure78x77x1({ _, chat -> chat.id }, items),
            contentType = HomeScreenChatListLambdaLambdaInlinedItemsIndexedDefaultClosure78x77x2(items),
        ) { index -> rowContent(this, index) }
    }
}

/** One chat row: avatar, name, last message, time and unread count. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MoodlyChatRow(
    chat: ChatItem,
    isHighlighted: Boolean,
    onChatOpened: (String) -> Unit,
    onChatSelected: (ChatItem) -> Unit,
    onChatLongPressed: () -> Unit = {},
) {
    // A tap calls onChatOpened before onChatSelected, so the highlight is recorded before the chat
    // is handed on. Highlighted rows get a light grey background and all others white.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isHighlighted) Color(0xFFF2F2F2) else Color.White)
            .combinedClickable(
                onClick = {
                    onChatOpened(chat.id)
                    onChatSelected(chat)
                },
                onLongClick = onChatLongPressed,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A blank avatar string becomes a null model, so nothing is loaded and only the grey
        // circle background shows.
        AsyncImage(
            model = chat.character_avatar.takeIf { it.isNotBlank() },
            contentDescription = chat.character_name,
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(Color(0xFFE8E8E8)),
        )
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = chat.character_name,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (chat.is_pinned) {
                    Text(text = "置顶", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                }
                Text(
                    text = MessageTimeFormatter.format(chat.last_message_time),
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.Gray,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = chat.last_message,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The badge appears only for positive counts and caps its text: 5 shows "5", 100
                // shows "99+".
                if (chat.unread_count > 0) {
                    Text(
                        text = if (chat.unread_count > 99) "99+" else chat.unread_count.toString(),
                        modifier = Modifier
                            .background(Color(0xFFFF4D4F), CircleShape)
                            .padding(horizontal = 6.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * A row that slides left to show a delete action. Dragging past half the action width opens it
 * (onRevealToggle), otherwise it closes (onRevealClear); isRevealed drives the resting position so
 * opening another row closes this one.
 */
@Composable
internal fun SwipeRevealChatRow(
    isRevealed: Boolean,
    onRevealToggle: () -> Unit,
    onRevealClear: () -> Unit,
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Animatable and drag amounts work in pixels, so the reveal width is converted with the
    // current density. At density 2.0, 88.dp becomes 176px.
    val revealWidthPx = with(LocalDensity.current) { ChatRowRevealWidth.toPx() }
    // The row's horizontal shift in pixels. It is 0 when closed, -revealWidthPx when fully open,
    // and every target and drag step keeps it within that range.
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Restarts whenever isRevealed changes, so a change made elsewhere, such as another row
    // opening or a delete clearing the slot, animates this row to match.
    LaunchedEffect(isRevealed, revealWidthPx) {
        offsetX.animateTo(if (isRevealed) -revealWidthPx else 0f)
    }
    Box(modifier = Modifier.fillMaxWidth()) {
        // The red action row fills the Box beneath the content. Only its right-hand 88.dp is
        // uncovered as the content slides left.
        Row(
            modifier = Modifier.matchParentSize().background(Color(0xFFFF4D4F)),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The reveal is cleared before onDelete, so the shared slot does not keep pointing at
            // the chat being deleted.
            TextButton(
                onClick = {
                    onRevealClear()
                    onDelete()
                },
                modifier = Modifier.size(width = ChatRowRevealWidth, height = 56.dp),
            ) {
                Text(text = "删除", color = Color.White)
            }
        }
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .pointerInput(revealWidthPx) {
                    // Each drag step consumes the event, adds dragAmount and clamps the result to
                    // [-revealWidthPx, 0] before moving the offset. On release, the state callback
                    // and the snap animation use the same half-width test. At 176px, a release at
                    // -100px passes -88 and opens the row, while a release at -60px closes it. The
                    // detector restarts if the pixel width changes, so the threshold stays
                    // current.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (offsetX.value < -revealWidthPx / 2) onRevealToggle() else onRevealClear()
                            scope.launch {
                                offsetX.animateTo(if (offsetX.value < -revealWidthPx / 2) -revealWidthPx else 0f)
                            }
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            val next = (offsetX.value + dragAmount).coerceIn(-revealWidthPx, 0f)
                            scope.launch(block = HomeScreenSwipeRevealChatRowClosure2x3x1x3x1(offsetX, next))
                        },
                    )
                },
        ) {
            // The chat row itself, drawn on top and moved by offsetX.
            content()
        }
    }
}

/** Roles offered while youth mode is on; they are built in, with local avatars. */
internal val youthSafeRoles: List<YouthSafeRole> = listOf(
    YouthSafeRole("youth_safe_study_buddy", "学习搭子", "陪你制定学习计划，一起攻克难题。", R.drawable.youth_role_avatar_1),
    YouthSafeRole("youth_safe_story_teller", "故事姐姐", "讲有趣的故事，聊聊书里的世界。", R.drawable.youth_role_avatar_2),
    YouthSafeRole("youth_safe_sports_coach", "运动教练", "带你动起来，养成健康好习惯。", R.drawable.youth_role_avatar_3),
)

/** The youth-safe role list shown on the home tab while youth mode is on. */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun YouthSafeRoleList(
    roles: List<YouthSafeRole>,
    onRoleSelected: (YouthSafeRole) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Items are keyed by each role's id. The item closure is cast to the composable LazyItemScope
    // lambda type that items() takes.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        items(
            count = roles.size,
            key = HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x2({ (it as YouthSafeRole).id }, roles),
            contentType = HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x3(
                HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x1,
                roles,
            ),
            itemContent = HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x4(roles, onRoleSelected)
                as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}

/**
 * Row of the youth-safe list in the composer-passing form its item closure (…Closure53x52x4)
 * calls; it runs the composable row with that composer.
 */
@Suppress("UNCHECKED_CAST")
internal fun YouthSafeRoleRow(role: YouthSafeRole, onClick: () -> Unit, composer: Composer, changed: Int) {
    // The row is wrapped in a composable lambda and then invoked as a (Composer, Int) function
    // with the given composer and changed flags. This draws it inside the caller's composition.
    val row: @Composable () -> Unit = { YouthSafeRoleRowContent(role, onClick) }
    (row as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * Drawing shared by YouthSafeRoleRow. The whole row is the click target, and the avatar is a local
 * drawable, so it shows without any loading.
 */
@Composable
private fun YouthSafeRoleRowContent(role: YouthSafeRole, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Image(
            painter = painterResource(role.avatarRes),
            contentDescription = role.name,
            modifier = Modifier.size(48.dp).clip(CircleShape),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(text = role.name, fontWeight = FontWeight.Medium)
            Text(text = role.description, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
        }
    }
}

/**
 * A key that changes each time the screen resumes, so the chat list can scroll back to the top
 * when the user returns to home.
 */
@Composable
internal fun rememberHomeResumeScrollResetKey(): Int {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Starts at 0 and only grows. HomeScreen uses it only as a LaunchedEffect key, so what matters
    // is that it changes, not its value.
    var resumeKey by remember { mutableIntStateOf(0) }
    // Keyed on the lifecycle owner, so a new owner disposes this effect and registers a fresh
    // observer. The onDispose result comes from the closure that receives the owner and observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumeKey += 1
        }
        // Lifecycle brings a newly added observer up to the current state. If the owner is already
        // resumed, ON_RESUME arrives at once and the key becomes 1.
        lifecycleOwner.lifecycle.addObserver(observer)
        HomeScreenRememberHomeResumeScrollResetKeyLambdaLambdaInlinedOnDisposeClosure42x41x1(lifecycleOwner, observer)
    }
    return resumeKey
}
