/*
 * Builds the moments feed screen: a header with notification and compose buttons above a
 * pull-to-refresh list, plus an action sheet and a full-screen image viewer layered over it. State
 * flows one way from the view model's uiState into the UI, while user actions go back as calls
 * such as refresh, loadMore, deleteMoment and markNotificationsSeen. A few screen-local state
 * holders (the moment picked for actions, the viewer's image list and start index) are created
 * here and handed to the list content so it can open the overlays. Refreshing also happens on
 * every lifecycle resume, and paging is driven by how close the list is scrolled to its end.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.ui.moments.components.MomentActionSheet
import com.meldabex.moodly.ui.moments.components.MomentImageViewer
import com.meldabex.moodly.ui.moments.components.MomentSheetAction
import com.meldabex.moodly.ui.moments.components.momentSoftFill
import com.meldabex.moodly.ui.moments.components.momentTextPrimary
import com.meldabex.moodly.ui.moments.components.MomentUnreadDot
import com.meldabex.moodly.ui.moments.components.MomentsEmptyState
import com.meldabex.moodly.ui.moments.components.MomentsGradientButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MomentsFeedScreen(
    onOpenCompose: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenMomentDetail: (String) -> Unit,
    onOpenCharacterMoments: (String) -> Unit,
    viewModel: MomentsFeedViewModel = hiltViewModel(),
) {
    // The State object is kept as well as the delegated value so the list content receives the
    // holder itself and reads the current feed each time, rather than one snapshot from this
    // composition.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val listState = rememberLazyListState()
    // The overlay state lives in remembered holders so the list content can set them, while the
    // delegated vars below let this function read and clear them.
    val actionMomentState = remember { mutableStateOf<Moment?>(null) }
    var actionMoment by actionMomentState
    val viewerUrlsState = remember { mutableStateOf<List<String>?>(null) }
    var viewerUrls by viewerUrlsState
    val viewerIndexState = remember { mutableStateOf(0) }
    // viewerIndex is only read here; it is set through viewerIndexState by the list content before
    // viewerUrls becomes non-null.
    val viewerIndex by viewerIndexState

    // Keyed on Unit, so toast events are collected once for the life of this composition, using
    // the current Android context.
    LaunchedEffect(Unit) { viewModel.toastEvents.collect(MomentsFeedScreenMomentsFeedScreenClosure1x1x1(context)) }

    // Refresh silently whenever the screen is resumed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshSilently()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect requires its block to end with a dispose result; this call builds it
        // from the owner and the observer added above.
        MomentsFeedScreenMomentsFeedScreenLambdaLambdaInlinedOnDisposeClosure14x13x1(lifecycleOwner, observer)
    }

    // Jump back to the top when a new first moment appears while the list is near the top.
    val topMomentId = state.moments.firstOrNull()?.momentId
    // Re-runs only when the id of the first moment changes. Index 0 or 1 counts as near the top; a
    // user scrolled further down keeps their position.
    LaunchedEffect(topMomentId) {
        if (topMomentId != null && listState.firstVisibleItemIndex <= 1) {
            listState.scrollToItem(0)
        }
    }

    // Load the next page once the last visible item is within three items of the end.
    val shouldLoadMore by remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: with 20 items and the last visible index at 17, 17 >= 17 gives true. An
            // empty list gives false, so no load starts before anything is laid out.
            layoutInfo.totalItemsCount > 0 && lastVisible >= layoutInfo.totalItemsCount - 3
        }
    }
    // Keyed on the boolean, so loadMore fires when it turns true, not on every scroll; it fires
    // again only after it has gone false and then true once more.
    LaunchedEffect(shouldLoadMore) { if (shouldLoadMore) viewModel.loadMore() }

    Box(Modifier.fillMaxSize().background(Color.White)) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            MomentsFeedHeader(
                unreadCount = state.unreadCount,
                onNotifications = {
                    viewModel.markNotificationsSeen()
                    onOpenNotifications()
                },
                onCompose = onOpenCompose,
            )
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = viewModel::refresh,
                modifier = Modifier.weight(1f),
            ) {
                // The returned content is invoked with the PullToRefreshBox's box scope as its
                // receiver; it gets the state holders, not their values, so it can open the action
                // sheet and viewer.
                MomentsFeedScreenMomentsFeedScreenClosure5x1x3(
                    onOpenCompose,
                    listState,
                    uiState,
                    onOpenCharacterMoments,
                    viewModel,
                    onOpenMomentDetail,
                    viewerUrlsState,
                    viewerIndexState,
                    actionMomentState,
                )(this)
            }
        }

        // The sheet appears only while a moment is selected, and both delete and dismiss clear the
        // selection to close it.
        actionMoment?.let { moment ->
            MomentActionSheet(
                actions = listOf(
                    MomentSheetAction("删除", isDestructive = true) {
                        // The selection is cleared before the delete is requested, so the sheet
                        // closes at once whatever deleteMoment does.
                        actionMoment = null
                        viewModel.deleteMoment(moment)
                    },
                ),
                onDismiss = { actionMoment = null },
            )
        }
        // The viewer stays open while the list is non-null; dismissing sets it back to null.
        viewerUrls?.let { urls ->
            MomentImageViewer(images = urls, initialIndex = viewerIndex, onDismiss = { viewerUrls = null })
        }
    }
}

@Composable
private fun MomentsFeedHeader(
    unreadCount: Int,
    onNotifications: () -> Unit,
    onCompose: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "朋友圈",
            color = momentTextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 29.sp,
        )
        Spacer(Modifier.weight(1f))
        // The Box lets the unread dot sit over the bell button's top-end corner.
        Box {
            MomentsHeaderIconButton(onClick = onNotifications) {
                MomentsNotificationIcon(modifier = Modifier.size(18.dp))
            }
            // Any count of zero or below hides the dot; the number itself is never shown.
            if (unreadCount > 0) {
                MomentUnreadDot(modifier = Modifier.align(Alignment.TopEnd).offset(x = (-3).dp, y = 2.dp))
            }
        }
        Spacer(Modifier.width(8.dp))
        MomentsHeaderIconButton(onClick = onCompose) {
            MomentsComposeIcon(modifier = Modifier.size(17.dp))
        }
    }
}

@Composable
private fun MomentsHeaderIconButton(
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
) {
    // With indication set to null the button shows no press ripple; the remembered source keeps
    // one interaction source across recompositions.
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(30.dp)
            .background(momentSoftFill, CircleShape)
            .border(1.dp, Color.White, CircleShape)
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) { icon() }
}

@Composable
internal fun MomentsFeedEmpty(featureUnavailable: Boolean, onOpenCompose: () -> Unit) {
    // The featureUnavailable flag picks the "not open yet" wording. Otherwise the screen shows the
    // ordinary empty feed with a prompt to post.
    val text = if (featureUnavailable) "朋友圈暂未开放" else "还没有动态"
    // Title and subtitle switch together on the same flag.
    val sub = if (featureUnavailable) "敬请期待" else "发一条朋友圈，和你的伙伴分享此刻吧"
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        MomentsEmptyState(
            artRes = R.drawable.ic_moments_empty,
            title = text,
            subtitle = sub,
            modifier = Modifier.padding(bottom = 80.dp),
            action = if (featureUnavailable) {
                null
            } else {
                {
                    Spacer(Modifier.height(8.dp))
                    MomentsGradientButton(
                        text = "发布动态",
                        enabled = true,
                        onClick = onOpenCompose,
                        modifier = Modifier.width(140.dp),
                        height = 40.dp,
                    )
                }
            },
        )
    }
}

@Composable
private fun MomentsNotificationIcon(modifier: Modifier = Modifier) {
    // Color.Unspecified applies no tint, so the drawable keeps its own colors.
    Icon(painterResource(R.drawable.ic_moment_bell), contentDescription = "通知", modifier = modifier, tint = Color.Unspecified)
}

@Composable
private fun MomentsComposeIcon(modifier: Modifier = Modifier) {
    // Uses the same untinted drawing as the bell icon, at the size the header passes in.
    Icon(painterResource(R.drawable.ic_moment_plus), contentDescription = "发布", modifier = modifier, tint = Color.Unspecified)
}
