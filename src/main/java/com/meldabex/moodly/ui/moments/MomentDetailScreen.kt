/*
 * Shows one moment's detail page, with its card, its comment thread and a comment input bar, all
 * drawn from MomentDetailViewModel's uiState. Taps flow one way into view-model methods such as
 * toggleLike, setReplyTo, updateCommentInput, sendComment, deleteMoment and deleteComment. The
 * view model answers through new state and through two event flows, one for toast messages and one
 * that closes the page. Three remembered local values decide which overlay is drawn over the page:
 * the moment sheet, the comment delete sheet or the image viewer. Polling follows the host
 * lifecycle, starting on resume and stopping on pause.
 */
package com.meldabex.moodly.ui.moments

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.MomentComment
import com.meldabex.moodly.ui.moments.components.MomentActionSheet
import com.meldabex.moodly.ui.moments.components.MomentAiBadge
import com.meldabex.moodly.ui.moments.components.MomentAvatar
import com.meldabex.moodly.ui.moments.components.MomentCard
import com.meldabex.moodly.ui.moments.components.MomentImageViewer
import com.meldabex.moodly.ui.moments.components.MomentSheetAction
import com.meldabex.moodly.ui.moments.components.MomentsPageTopBar
import com.meldabex.moodly.ui.moments.components.momentGradientEnd
import com.meldabex.moodly.ui.moments.components.momentGradientStart
import com.meldabex.moodly.ui.moments.components.momentSoftFill
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

/**
 * Overlay choices are held in remember, so they survive recomposition but reset when this screen
 * leaves composition.
 */
@Composable
fun MomentDetailScreen(
    momentId: String,
    onNavigateBack: () -> Unit,
    onOpenCharacterMoments: (String) -> Unit,
    viewModel: MomentDetailViewModel = hiltViewModel(),
) {
    // Every new uiState value recomposes the screen from here down.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var showMomentSheet by remember { mutableStateOf(false) }
    // Despite its name, this holds the whole comment picked for deletion; null means no comment
    // sheet is open.
    var commentSheetId by remember { mutableStateOf<MomentComment?>(null) }
    // Index of the tapped image; null keeps the viewer closed.
    var imageIndex by remember { mutableStateOf<Int?>(null) }

    // Keyed on Unit, so the collector runs once for the whole time the screen is composed, and
    // each emitted message becomes one short toast.
    LaunchedEffect(Unit) {
        viewModel.toastEvents.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }
    // Any emission navigates back; its value is ignored.
    LaunchedEffect(Unit) {
        viewModel.closedEvents.collect { onNavigateBack() }
    }
    // Keyed on lifecycleOwner, so a new owner gets a fresh observer and the old one is removed by
    // onDispose, which stops pause and resume events from reaching the view model after the screen
    // is gone.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.startPolling()
                Lifecycle.Event.ON_PAUSE -> viewModel.stopPolling()
                else -> Unit
            }
        }
        // An observer added to an already resumed lifecycle is brought up to the current state, so
        // ON_RESUME fires right away and polling starts on first composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The Box lets the sheets and the image viewer below draw on top of the page column.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding(),
        ) {
            MomentsPageTopBar(title = "详情", onBack = onNavigateBack)
            val moment = state.moment
            // Order matters: the spinner shows only while loading with no moment, so a moment
            // already on screen stays visible during a reload; for example, isLoading true with a
            // moment present falls through to the list.
            when {
                state.isLoading && moment == null -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = momentTextPrimary.copy(alpha = 0.3f), strokeWidth = 2.dp)
                    }
                }
                // Not loading and still no moment is treated as a deleted moment.
                moment == null -> {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text("动态已删除", color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 14.sp, lineHeight = 17.sp)
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 24.dp),
                    ) {
                        // The fixed key keeps the card's item identity stable while comments
                        // change around it.
                        item(key = "moment") {
                            // The comments are already listed below, so the card's comment callback
                            // does nothing here.
                            MomentCard(
                                moment = moment,
                                onAuthorClick = { it.characterId?.let(onOpenCharacterMoments) },
                                onImageClick = { imageIndex = it },
                                onToggleLike = viewModel::toggleLike,
                                onComment = {},
                                onShare = { showMomentSheet = true },
                                showDelete = true,
                            )
                        }
                        // Keying by commentId lets rows keep their identity when comments are
                        // added or removed; LazyColumn requires these keys to be unique.
                        items(moment.comments.size, key = { moment.comments[it].commentId }) { index ->
                            MomentCommentRow(
                                comment = moment.comments[index],
                                // Own comments open the delete sheet, others start a reply
                                onClick = {
                                    if (moment.comments[index].actor.isUser) commentSheetId = moment.comments[index]
                                    else viewModel.setReplyTo(moment.comments[index])
                                },
                                onAvatarClick = {
                                    if (moment.comments[index].actor.isCharacter) moment.comments[index].actor.characterId?.let(onOpenCharacterMoments)
                                },
                            )
                        }
                    }
                }
            }
            // The bar sits outside the LazyColumn, so it stays pinned at the bottom, and it
            // appears only once a moment exists.
            if (state.moment != null) {
                MomentCommentInputBar(
                    text = state.commentInput,
                    placeholder = state.replyTo?.let { "回复 ${if (it.actor.isUser) "我" else it.actor.name}…" } ?: "说点什么…",
                    sending = state.isSending,
                    replying = state.replyTo != null,
                    onTextChange = viewModel::updateCommentInput,
                    onCancelReply = { viewModel.setReplyTo(null) },
                    onSend = viewModel::sendComment,
                )
            }
        }

        if (showMomentSheet) {
            // The sheet flag is cleared before deleteMoment is called, so the sheet is hidden
            // whatever the delete's outcome.
            MomentActionSheet(
                actions = listOf(MomentSheetAction("删除", isDestructive = true) { showMomentSheet = false; viewModel.deleteMoment() }),
                onDismiss = { showMomentSheet = false },
            )
        }
        // The comment is captured by let, so the delete action still gets it after commentSheetId
        // is set back to null.
        commentSheetId?.let { comment ->
            MomentActionSheet(
                actions = listOf(MomentSheetAction("删除评论", isDestructive = true) { commentSheetId = null; viewModel.deleteComment(comment) }),
                onDismiss = { commentSheetId = null },
            )
        }
        // orEmpty hands the viewer an empty list if the moment is null.
        imageIndex?.let { index ->
            MomentImageViewer(images = state.moment?.images.orEmpty(), initialIndex = index, onDismiss = { imageIndex = null })
        }
    }
}

/**
 * The whole row is clickable with no ripple, while the avatar has its own separate tap handler.
 */
@Composable
internal fun MomentCommentRow(comment: MomentComment, onClick: () -> Unit, onAvatarClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        MomentAvatar(comment.actor.avatarUrl, 32.dp, 10.dp, onClick = onAvatarClick)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The user's own comments are labelled "我" instead of showing actor.name.
                Text(if (comment.actor.isUser) "我" else comment.actor.name, color = momentTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
                // The AI badge marks character comments only.
                if (comment.actor.isCharacter) MomentAiBadge(true)
                Text(MomentsTimeFormatter.format(comment.createdAt), color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 10.sp, lineHeight = 12.sp)
            }
            // This uses the replyTo's actorType string rather than the isUser flag; for example, a
            // replyTo whose actorType is "user" yields the prefix "回复 我：" before the content, and
            // no replyTo yields no prefix.
            val replyName = comment.replyTo?.let { if (it.actorType == "user") "我" else it.name }
            Text(
                buildAnnotatedString {
                    if (replyName != null) {
                        // The prefix span is dimmed to alpha 0.5 over the text's base alpha of
                        // 0.8, so the reply target reads lighter than the comment itself.
                        withStyle(SpanStyle(color = momentTextPrimary.copy(alpha = 0.5f))) { append("回复 $replyName：") }
                    }
                    append(comment.content)
                },
                color = momentTextPrimary.copy(alpha = 0.8f),
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
        }
    }
}

/**
 * Stateless: the caller owns the text, and each keystroke goes back out through onTextChange
 * before it shows up in the field.
 */
@Composable
private fun MomentCommentInputBar(
    text: String,
    placeholder: String,
    sending: Boolean,
    replying: Boolean,
    onTextChange: (String) -> Unit,
    onCancelReply: () -> Unit,
    onSend: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 44.dp)
                .background(momentSoftFill, RoundedCornerShape(22.dp))
                .border(1.dp, Color.White, RoundedCornerShape(22.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The field grows to at most three lines, and heightIn keeps the pill at least 44dp
            // tall.
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = momentTextPrimary, fontSize = 13.sp, lineHeight = 16.sp),
                maxLines = 3,
            )
            // The placeholder is drawn after the field so it sits on top, and it shows only while
            // the text is empty; typing one character hides both the hint and the cancel link.
            if (text.isEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(placeholder, color = momentTextPrimary.copy(alpha = 0.35f), fontSize = 13.sp, lineHeight = 16.sp)
                    // So cancelling a reply is only offered while replying and while the field is
                    // still empty.
                    if (replying) {
                        Text(
                            "取消",
                            modifier = Modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onCancelReply),
                            color = momentTextPrimary.copy(alpha = 0.5f),
                            fontSize = 12.sp,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
        }
        // While sending, both gradient stops drop to half alpha and the click is disabled, so taps
        // during a send do not call onSend again.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Brush.verticalGradient(listOf(momentGradientStart.copy(alpha = if (sending) 0.5f else 1f), momentGradientEnd.copy(alpha = if (sending) 0.5f else 1f))))
                .clickable(enabled = !sending, onClick = onSend),
            contentAlignment = Alignment.Center,
        ) {
            // Color.Unspecified leaves the drawable's own colors untinted.
            Icon(painter = painterResource(R.drawable.ic_moment_send), contentDescription = "发送", modifier = Modifier.size(18.dp), tint = Color.Unspecified)
        }
    }
}
