package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.meldabex.moodly.data.model.VoiceOption

internal val ToneAccent = Color(0xFFFF6F91)

/**
 * Voice step of the custom role flow: preset voices and the user's cloned voices, each with a
 * preview, "no voice", and how often the role speaks with the chosen voice. Cloned voices are for
 * members; coming back from the voice library reloads the list.
 */
@Composable
internal fun VoiceTonePickerScreen(
    voiceOptions: List<VoiceOption>,
    isLoading: Boolean,
    selectedVoiceId: String?,
    voiceFrequency: String,
    isMember: Boolean,
    onSelectVoice: (String?) -> Unit,
    onSelectFrequency: (String) -> Unit,
    onReloadVoices: () -> Unit,
    onClonedVoiceLocked: () -> Unit,
    onOpenMyVoices: () -> Unit,
    onOpenVoiceCard: () -> Unit,
    onOpenSubscription: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var tab by rememberSaveable { mutableStateOf(VoiceToneTab.Preset) }
    val playerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val playingPreviewKeyState = remember { mutableStateOf<String?>(null) }

    var resumedOnce by remember { mutableStateOf(false) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The first resume is the screen opening; later ones come back from the library.
                if (resumedOnce) onReloadVoices() else resumedOnce = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        VoiceTonePickerScreenVoiceTonePickerScreenLambdaLambdaInlinedOnDisposeClosure62x61x1(lifecycleOwner, observer)
    }
    DisposableEffect(Unit) {
        VoiceTonePickerScreenVoiceTonePickerScreenLambdaLambdaInlinedOnDisposeClosure68x67x1(playerState, playingPreviewKeyState)
    }

    val options = voiceOptions.filter { if (tab == VoiceToneTab.Clone) it.isClonedVoice else !it.isClonedVoice }.map { it.toCreateRoleVoiceOption() }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TabRow(selectedTabIndex = tab.ordinal) {
            Tab(selected = tab == VoiceToneTab.Preset, onClick = { tab = VoiceToneTab.Preset }, text = { Text("预设音色") })
            Tab(selected = tab == VoiceToneTab.Clone, onClick = { tab = VoiceToneTab.Clone }, text = { Text("我的音色") })
        }
        VoiceToneRow(
            option = CreateRoleVoiceOption(id = "", name = "不使用语音", subtitle = "Ta 只发文字消息"),
            selected = selectedVoiceId == null,
            playing = false,
            onPreview = null,
            onSelect = { onSelectVoice(null) },
        )
        if (isLoading && options.isEmpty()) CircularProgressIndicator(Modifier.padding(8.dp))
        options.forEach { option ->
            val previewUrl = voiceOptions.firstOrNull { it.id == option.id }?.previewUrl?.takeIf { it.isNotBlank() }
            VoiceToneRow(
                option = option,
                selected = selectedVoiceId == option.id,
                playing = playingPreviewKeyState.value == option.id,
                onPreview = previewUrl?.let { url -> { toggleTonePreview(context, playerState, playingPreviewKeyState, option.id, url) } },
                onSelect = {
                    if (tab == VoiceToneTab.Clone && !isMember) onClonedVoiceLocked() else onSelectVoice(option.id)
                },
            )
        }
        if (tab == VoiceToneTab.Clone) {
            if (options.isEmpty() && !isLoading) Text("还没有克隆音色", color = Color.Gray, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onOpenMyVoices) { Text("克隆我的音色") }
                TextButton(onClick = onOpenVoiceCard) { Text("获取音色卡") }
                if (!isMember) TextButton(onClick = onOpenSubscription) { Text("开通会员") }
            }
        }
        if (selectedVoiceId != null) {
            Text("发语音的频率", fontWeight = FontWeight.Medium)
            val current = CreateRoleVoiceFrequency.fromValue(voiceFrequency)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CreateRoleVoiceFrequency.visibleValues.forEach { frequency ->
                    FilterChip(selected = frequency == current, onClick = { onSelectFrequency(frequency.value) }, label = { Text(frequency.label) })
                }
            }
            if (current.subtitle.isNotBlank()) Text(current.subtitle, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

@Composable
private fun VoiceToneRow(
    option: CreateRoleVoiceOption,
    selected: Boolean,
    playing: Boolean,
    onPreview: (() -> Unit)?,
    onSelect: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AsyncImage(
            model = option.avatarUrl,
            contentDescription = null,
            modifier = Modifier.size(40.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.weight(1f)) {
            Text(option.name, color = if (selected) ToneAccent else Color.Unspecified, fontWeight = FontWeight.Medium)
            if (option.subtitle.isNotBlank()) Text(option.subtitle, color = Color.Gray, fontSize = 12.sp, maxLines = 1)
        }
        onPreview?.let { TextButton(onClick = it) { Text(if (playing) "停止" else "试听") } }
        Text(if (selected) "已选" else "选择", color = if (selected) ToneAccent else Color.Gray)
    }
}

private fun VoiceOption.toCreateRoleVoiceOption(): CreateRoleVoiceOption =
    CreateRoleVoiceOption(
        id = id,
        name = name.ifBlank { "未命名音色" },
        subtitle = sampleText?.takeIf { it.isNotBlank() } ?: when (gender?.lowercase()) {
            "female" -> "女声"
            "male" -> "男声"
            else -> ""
        },
        avatarUrl = presetAvatarUrl,
    )

/** Plays a preview under [key], or stops it when that key is already playing. */
private fun toggleTonePreview(
    context: android.content.Context,
    playerState: MutableState<ExoPlayer?>,
    playingPreviewKeyState: MutableState<String?>,
    key: String,
    url: String,
) {
    val player = playerState.value ?: ExoPlayer.Builder(context).build().also { created ->
        created.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) playingPreviewKeyState.value = null
            }
        })
        playerState.value = created
    }
    if (playingPreviewKeyState.value == key) {
        player.stop()
        playingPreviewKeyState.value = null
        return
    }
    player.setMediaItem(MediaItem.fromUri(url))
    player.prepare()
    player.play()
    playingPreviewKeyState.value = key
}

internal fun releaseVoiceTonePickerPlayer(playerState: MutableState<ExoPlayer?>, playingPreviewKeyState: MutableState<String?>) {
    playerState.value?.release()
    playerState.value = null
    playingPreviewKeyState.value = null
}

internal fun releaseCloneAssetPlayer(playerState: MutableState<ExoPlayer?>, playingPreviewKeyState: MutableState<String?>) {
    releaseVoiceTonePickerPlayer(playerState, playingPreviewKeyState)
}
