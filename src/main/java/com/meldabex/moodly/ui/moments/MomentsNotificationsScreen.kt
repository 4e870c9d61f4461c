package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.meldabex.moodly.data.model.MomentNotification
import com.meldabex.moodly.ui.moments.components.MomentAiBadge
import com.meldabex.moodly.ui.moments.components.MomentAvatar
import com.meldabex.moodly.ui.moments.components.MomentDivider
import com.meldabex.moodly.ui.moments.components.MomentsPageTopBar
import com.meldabex.moodly.ui.moments.components.momentSoftFill
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

/** Likes, comments and replies on the user's moments; a tap opens the moment. */
@Composable
fun MomentsNotificationsScreen(
    onNavigateBack: () -> Unit,
    onOpenMoment: (String) -> Unit,
    viewModel: MomentsNotificationsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(Unit) { viewModel.toastEvents.collect(MomentsNotificationsScreenMomentsNotificationsScreenClosure1x1x1(context)) }

    Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        MomentsPageTopBar(title = "消息", onBack = onNavigateBack)
        when {
            state.isLoading && state.notifications.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = momentTextPrimary.copy(alpha = 0.3f), strokeWidth = 2.dp)
            }
            state.notifications.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无消息", color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 14.sp)
            }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                val notifications = state.notifications
                items(
                    count = notifications.size,
                    key = MomentsNotificationsScreenMomentsNotificationsScreenLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x11x1(
                        { _, n: MomentNotification -> n.notificationId },
                        notifications,
                    ),
                    contentType = MomentsNotificationsScreenMomentsNotificationsScreenLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x11x2(notifications),
                ) { index ->
                    MomentsNotificationsScreenMomentsNotificationsScreenLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure13x12x11x3(
                        notifications,
                        viewModel,
                        onOpenMoment,
                    )(this, index)
                }
                if (state.hasMore) {
                    item {
                        Text(
                            if (state.isLoadingMore) "加载中…" else "加载更多",
                            modifier = Modifier.fillMaxWidth().clickable(enabled = !state.isLoadingMore, onClick = viewModel::loadMore).padding(16.dp),
                            color = momentTextPrimary.copy(alpha = 0.5f),
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
    }
}

/** One notification: who, what they did, when, and the moment's snippet or first image. */
@Composable
internal fun MomentNotificationRow(notification: MomentNotification, onClick: () -> Unit) {
    val actor = notification.actor
    val action = when (notification.kind) {
        MomentNotification.KIND_LIKE -> "赞了你的动态"
        MomentNotification.KIND_REPLY -> "回复了你：${notification.commentContent.orEmpty()}"
        else -> "评论了你：${notification.commentContent.orEmpty()}"
    }
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MomentAvatar(actor.avatarUrl, 40.dp, 12.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(actor.name, color = momentTextPrimary, fontSize = 14.sp, fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Medium)
                    MomentAiBadge(actor.isCharacter)
                }
                Text(action, color = momentTextPrimary.copy(alpha = 0.8f), fontSize = 13.sp, maxLines = 2)
                Text(MomentsTimeFormatter.format(notification.createdAt), color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 11.sp)
            }
            val ref = notification.moment
            when {
                ref?.firstImageUrl != null -> AsyncImage(
                    model = ref.firstImageUrl,
                    contentDescription = null,
                    modifier = Modifier.size(52.dp).background(momentSoftFill, RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop,
                )
                ref != null -> Text(
                    ref.contentSnippet,
                    modifier = Modifier.size(52.dp).background(momentSoftFill, RoundedCornerShape(6.dp)).padding(4.dp),
                    color = momentTextPrimary.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                    maxLines = 3,
                )
                else -> Text("已删除", color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 11.sp)
            }
        }
        MomentDivider()
    }
}
