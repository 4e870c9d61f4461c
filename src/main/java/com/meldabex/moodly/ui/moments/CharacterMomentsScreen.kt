package com.meldabex.moodly.ui.moments

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.data.model.Moment
import com.meldabex.moodly.ui.moments.components.MomentActionSheet
import com.meldabex.moodly.ui.moments.components.MomentAvatar
import com.meldabex.moodly.ui.moments.components.MomentImageViewer
import com.meldabex.moodly.ui.moments.components.MomentSheetAction
import com.meldabex.moodly.ui.moments.components.MomentsPageTopBar
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

/**
 * One character's moments: its profile on top, then its moments. The character id reaches the view
 * model through the route's saved state.
 */
@Composable
fun CharacterMomentsScreen(
    characterId: String,
    onBack: () -> Unit,
    onMomentClick: (String) -> Unit,
    viewModel: CharacterMomentsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val viewerImagesState = remember { mutableStateOf<List<String>?>(null) }
    val viewerIndexState = remember { mutableStateOf(0) }
    val momentForActionsState = remember { mutableStateOf<Moment?>(null) }
    var momentForActions by momentForActionsState
    var viewerImages by viewerImagesState

    LaunchedEffect(Unit) {
        viewModel.toastEvents.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }
    // The opened moment is seeded so its detail shows at once.
    val onOpenMomentDetail: (Moment) -> Unit = remember(onMomentClick) {
        { moment ->
            MomentDetailSeedStore.put(moment)
            onMomentClick(moment.momentId)
        }
    }

    Box(Modifier.fillMaxSize().background(Color.White)) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            MomentsPageTopBar(title = state.profile?.name ?: "动态", onBack = onBack)
            if (state.isLoading && state.moments.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = momentTextPrimary.copy(alpha = 0.3f), strokeWidth = 2.dp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 40.dp),
                ) {
                    state.profile?.let { profile ->
                        item(key = "profile") {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                MomentAvatar(profile.avatarUrl, 64.dp, 16.dp)
                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Text(profile.name, color = momentTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                    if (profile.bio.isNotBlank()) Text(profile.bio, color = momentTextPrimary.copy(alpha = 0.6f), fontSize = 13.sp)
                                    Text("${profile.momentCount} 条动态", color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 12.sp)
                                }
                            }
                            Spacer(Modifier.height(20.dp))
                        }
                    }
                    if (state.moments.isEmpty()) {
                        item(key = "empty") {
                            Text("还没有动态", modifier = Modifier.padding(vertical = 40.dp), color = momentTextPrimary.copy(alpha = 0.4f), fontSize = 14.sp)
                        }
                    }
                    val moments = state.moments
                    items(
                        count = moments.size,
                        key = { moments[it].momentId },
                    ) { index ->
                        CharacterMomentsScreenCharacterMomentsScreenLambdaLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure36x27x26x25x3(
                            moments,
                            viewModel,
                            onOpenMomentDetail,
                            viewerImagesState,
                            viewerIndexState,
                            momentForActionsState,
                        )(this, index)
                    }
                    if (state.hasMore) {
                        item(key = "more") {
                            Text(
                                if (state.isLoadingMore) "加载中…" else "加载更多",
                                modifier = Modifier.fillMaxWidth().clickable(enabled = !state.isLoadingMore, onClick = viewModel::loadMore).padding(vertical = 16.dp),
                                color = momentTextPrimary.copy(alpha = 0.5f),
                                fontSize = 13.sp,
                            )
                        }
                    }
                }
            }
        }

        momentForActions?.let { moment ->
            MomentActionSheet(
                actions = listOf(
                    MomentSheetAction("删除", isDestructive = true) {
                        momentForActions = null
                        viewModel.deleteMoment(moment)
                    },
                ),
                onDismiss = { momentForActions = null },
            )
        }
        viewerImages?.let { urls ->
            MomentImageViewer(images = urls, initialIndex = viewerIndexState.value, onDismiss = { viewerImages = null })
        }
    }
}
