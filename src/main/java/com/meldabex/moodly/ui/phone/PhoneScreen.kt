/*
 * Builds the phone screen as one scrolling lazy list whose sections appear only when the view
 * model holds matching data. Playback state from PlaybackManager drives the top island's
 * visibility, the list's vertical padding and a composition local that nested content can read for
 * the same flag. Tapping the island opens the now-playing route. Below it, a signal section, then
 * playlist, platform, delivery, address, exchange and wallet sections follow in fixed order, most
 * headed by a PhoneDayLabel.
 */
package com.meldabex.moodly.ui.phone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The default is a state holding false, so a reader outside PhoneScreen's provider sees the island
 * as hidden.
 */
val LocalPhoneIslandVisible = compositionLocalOf { mutableStateOf(false) }

@Composable
fun PhoneScreen(
    navController: NavController,
    viewModel: PhoneIslandViewModel,
) {
    val isPlaying by PlaybackManager.isPlaying.collectAsState()
    // The island is shown exactly while playback is active; no other input affects it.
    val islandVisible = isPlaying
    val islandTitle = "锁屏页 · Moodly 心情日记"
    // launchSingleTop keeps repeated taps from stacking extra now-playing entries on top of the
    // back stack.
    val onIslandClick = { navController.navigate(Constants.Route.NOW_PLAYING) { launchSingleTop = true } }

    // A new state holding the current flag is provided on each recomposition, so readers below get
    // the latest isPlaying value.
    CompositionLocalProvider(
        LocalPhoneIslandVisible provides androidx.compose.runtime.mutableStateOf(islandVisible),
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .padding(horizontal = 12.dp, vertical = if (islandVisible) 8.dp else 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
        // 灵动岛
        item {
            // Always added as the first item, even when hidden, so the island keeps the list's top
            // slot.
            PhoneIsland(
                isVisible = islandVisible,
                playTitle = islandTitle,
                onClick = onIslandClick,
            )
        }

        // 最近播放 / 停止信号
        val sig = viewModel.currentSignal
        // A present signal wins over playback: with a signal and isPlaying true, only the music
        // signal card shows; the stop-signal timeline appears only when there is no signal but
        // playback is on.
        when {
            sig != null -> item {
                Text("最近播放", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 4.dp))
                PhoneMusicSignalCard(signal = sig)
            }
            isPlaying -> item {
                Text("最近播放", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 4.dp))
                StopSignalTimeline(viewModel.stopSignalHistory)
            }
            else -> Unit
        }

        // 模拟卡片
        if (viewModel.appCards.isNotEmpty()) {
            item { PhoneDayLabel("我的歌单") }
            item { MyPlaylistCard(apps = viewModel.appCards, modifier = Modifier.padding(top = 4.dp)) }
        }
        if (viewModel.platforms.isNotEmpty()) {
            item { PhoneDayLabel("他的歌曲评论") }
            item { MusicPlatformCards(platforms = viewModel.platforms, modifier = Modifier.padding(top = 4.dp)) }
        }
        // This section is added only when the view model has a monitor.
        viewModel.orderMonitor?.let { monitor ->
            item { PhoneDayLabel("最近播放") }
            item { DeliveryTimeline(monitor = monitor, modifier = Modifier.padding(top = 4.dp)) }
        }
        if (viewModel.pageManageDesc.isNotEmpty()) {
            item { PhoneDayLabel("收货地址") }
            item { PageManagePhysical(desc = viewModel.pageManageDesc, modifier = Modifier.padding(top = 4.dp)) }
        }
        if (viewModel.exchangeTargets.isNotEmpty()) {
            item { PhoneDayLabel("红包与转账") }
            // Each target gets its own lazy item, so targets are composed one by one as they
            // scroll into view.
            viewModel.exchangeTargets.forEach { target ->
                item { ExchangeCard(vm = target, modifier = Modifier.padding(top = 4.dp)) }
            }
        }
        // The label is added whenever either list is non-empty, while the wallet card below also
        // needs a non-null walletState; with a null state the label shows alone.
        if (viewModel.appCards.isNotEmpty() || viewModel.platforms.isNotEmpty()) {
            item { PhoneDayLabel("零钱明细") }
            viewModel.walletState?.let { walletState ->
                item { WalletCard(state = walletState, modifier = Modifier.padding(top = 8.dp)) }
            }
        }
    }
    }
}

// ── 分日标签 ──

@Composable
fun PhoneDayLabel(text: String) {
    // Uses the same title style and vertical padding as the inline headers in the signal section.
    Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 4.dp))
}

// ── 物理手机按钮 ──

@Composable
private fun PageManagePhysical(desc: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its settings wrap this column's own 4dp vertical and
    // 8dp horizontal padding.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp).padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = desc,
            fontSize = 12.sp,
            color = PhoneSurface,
            lineHeight = 16.sp,
            modifier = Modifier.padding(start = 4.dp),
        )
        // The full-width box pushes the back label to the end edge, inset by 16dp.
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Text("◀  返回", fontSize = 14.sp, color = Color.Gray, modifier = Modifier.padding(vertical = 8.dp))
        }
    }
}
