/*
 * Shows the settings for one character chat and sends every change to ChatSettingsViewModel,
 * drawing the screen from its uiState flow. The chat loads once per chatId. One-shot messages and
 * flags in uiState each show a toast and then call the matching consume method on the ViewModel.
 * Local Compose state holds the playing voice-preview MediaPlayer, a picked but unsaved wallpaper
 * bitmap, the poke suffix edits, the clear-confirmation flag, and a wallpaper history kept in
 * SharedPreferences. History is written only after the ViewModel reports a successful wallpaper
 * save, so a failed upload never enters it.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.meldabex.moodly.config.AppEnvironment
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.chat.ChatSettingsViewModel
import java.io.ByteArrayOutputStream

/**
 * Preferences file for the history; the list is stored as one newline-joined string under the key
 * "values".
 */
private const val CHAT_WALLPAPER_HISTORY_PREFS = "chat_wallpaper_history"
/**
 * When a seventh distinct remote wallpaper is saved, the oldest entry falls off the end.
 */
private const val CHAT_WALLPAPER_HISTORY_LIMIT = 6

/** Image view modes the chat settings offer, by their API value. */
private val chatImageViewModes = listOf("ask_first_time" to "每次询问", "auto_view" to "自动查看")

/** Sticker frequencies the chat settings offer, by their API value. */
private val chatStickerFrequencies = listOf("none" to "不发", "low" to "偶尔", "moderate" to "适中", "high" to "经常")

/** Trims a stored or chosen wallpaper value, so history entries compare equal to the current one. */
internal fun normalizeWallpaperValue(value: String): String = value.trim()

/** A remote wallpaper is an image URL; plain colour values such as "#FFFFFF" are not. */
internal fun String.isRemoteWallpaper(): Boolean =
    startsWith("http://", ignoreCase = true) || startsWith("https://", ignoreCase = true)

/** Wallpapers this device used before, newest first; only remote images are kept. */
internal fun loadChatWallpaperHistory(context: Context): List<String> {
    // A missing key falls back to an empty string, so a fresh install takes the same split path as
    // a stored list.
    val raw = context.getSharedPreferences(CHAT_WALLPAPER_HISTORY_PREFS, Context.MODE_PRIVATE)
        .getString("values", "")
        .orEmpty()
    // Entries are stored newline-joined, newest first, so splitting on '\n' restores that order;
    // distinct keeps the first occurrence of any repeat.
    return raw.split('\n')
        .map(ChatSettingsScreenLoadChatWallpaperHistoryClosure)
        .filter(ChatSettingsScreenLoadChatWallpaperHistoryClosure2)
        .distinct()
}

/**
 * Moves value to the front of the history, saves it, and returns the new list so the caller can
 * update state without reading it back. Values that are not http or https URLs, such as "#FFFFFF",
 * are not stored, and the current history comes back unchanged. Example: history [A, B, C] plus "
 * B " trims to B and gives [B, A, C]. With [A, B, C, D, E, F] plus G, the result is [G, A, B, C,
 * D, E].
 */
internal fun saveChatWallpaperHistory(context: Context, value: String): List<String> {
    val normalized = normalizeWallpaperValue(value)
    if (!normalized.isRemoteWallpaper()) return loadChatWallpaperHistory(context)
    // Removing the value before prepending it keeps each URL once, so reusing an old wallpaper
    // moves it to the front instead of duplicating it.
    val next = (listOf(normalized) + loadChatWallpaperHistory(context).filterNot { it == normalized })
        .take(CHAT_WALLPAPER_HISTORY_LIMIT)
    // apply writes in the background; callers use the returned list rather than reading the
    // preferences again at once.
    context.getSharedPreferences(CHAT_WALLPAPER_HISTORY_PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString("values", next.joinToString("\n"))
        .apply()
    return next
}

/** Stops and releases the voice preview, if one is playing. */
internal fun MutableState<MediaPlayer?>.chatSettingsScreenReleaseVoicePreviewPlayer() {
    val player = value ?: return
    // The state is cleared before the player is touched. A second call, for example from the
    // completion listener and ON_PAUSE together, then returns at the null check instead of
    // releasing twice.
    value = null
    // stop throws in player states where stopping is not allowed, so it is wrapped separately and
    // release still runs.
    runCatching { player.stop() }
    runCatching { player.release() }
}

/**
 * Entry composable for one chat's settings. viewModel supplies the current user for the VIP check,
 * and settingsViewModel comes from Hilt unless passed in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChatSettingsScreen(
    chatId: String,
    onNavigateToRoleDetail: (String) -> Unit,
    onNavigateToWeChatBinding: (String, String, String) -> Unit,
    onNavigateToCharacterShare: (String) -> Unit,
    onNavigateToSubscription: () -> Unit,
    onOpenVoiceLibrary: () -> Unit,
    onVoiceRateCard: () -> Unit,
    onMembershipSkuPurchased: () -> Unit,
    onBack: () -> Unit,
    viewModel: AuthViewModel,
    settingsViewModel: ChatSettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val uiState by settingsViewModel.uiState.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    // One MutableState holds the player, so the release helper, the lifecycle observer and the
    // player's own completion listener all clear the same reference.
    val voicePreviewPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // The history is read from preferences once, on first composition; after that it changes only
    // to the list returned by saveChatWallpaperHistory.
    var wallpaperHistory by remember { mutableStateOf(loadChatWallpaperHistory(context)) }
    // Holds a picked image waiting for confirmation; while it is non-null, the save dialog below
    // is shown.
    var wallpaperDraft by remember { mutableStateOf<ChatWallpaperDraft?>(null) }
    // Keyed on the ViewModel value, so the local text resets whenever the loaded or saved suffix
    // changes, for example when load fills it in; unsaved typing is lost then.
    var pokeReceiveSuffix by remember(uiState.pokeReceiveSuffix) { mutableStateOf(uiState.pokeReceiveSuffix) }
    var pokeSendSuffix by remember(uiState.pokeSendSuffix) { mutableStateOf(uiState.pokeSendSuffix) }
    var confirmClear by remember { mutableStateOf(false) }

    // Runs again only when chatId changes, not on every recomposition.
    LaunchedEffect(chatId) { settingsViewModel.load(chatId) }
    // Keyed on the lifecycle owner, so a new owner gets its own observer.
    DisposableEffect(lifecycleOwner) {
        // A preview still playing stops when the screen goes to the background.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) voicePreviewPlayer.chatSettingsScreenReleaseVoicePreviewPlayer()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ChatSettingsScreenChatSettingsScreenLambdaLambdaInlinedOnDisposeClosure82x81x1(lifecycleOwner, observer)
    }
    DisposableEffect(Unit) {
        ChatSettingsScreenChatSettingsScreenLambdaLambdaInlinedOnDisposeClosure85x84x1(voicePreviewPlayer)
    }
    // Each message effect restarts only when its key value changes; a null message returns at
    // once. The consume call comes after the toast so the ViewModel can reset the field, which
    // lets a later message change the key again.
    LaunchedEffect(uiState.errorMessage) {
        val message = uiState.errorMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        settingsViewModel.consumeError()
    }
    LaunchedEffect(uiState.voiceSettingsSuccessMessage) {
        val message = uiState.voiceSettingsSuccessMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        settingsViewModel.consumeVoiceSettingsSuccessMessage()
    }
    LaunchedEffect(uiState.historyRecoverySuccessMessage) {
        val message = uiState.historyRecoverySuccessMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        settingsViewModel.consumeHistoryRecoverySuccessMessage()
    }
    // A Boolean key means only a change to true shows the toast; the consume call lets the flag
    // drop back before the next clear.
    LaunchedEffect(uiState.clearSucceeded) {
        if (!uiState.clearSucceeded) return@LaunchedEffect
        Toast.makeText(context, "聊天记录已清空", Toast.LENGTH_SHORT).show()
        settingsViewModel.consumeClearSucceeded()
    }
    LaunchedEffect(uiState.wallpaperSaveSucceeded) {
        if (!uiState.wallpaperSaveSucceeded) return@LaunchedEffect
        // Records whatever chatBackground holds at the moment of success; saveChatWallpaperHistory
        // ignores colour values, so only remote images reach the history.
        wallpaperHistory = saveChatWallpaperHistory(context, uiState.chatBackground)
        wallpaperDraft = null
        Toast.makeText(context, "壁纸已更新", Toast.LENGTH_SHORT).show()
        settingsViewModel.consumeWallpaperSaveSucceeded()
    }

    // GetContent returns null when the user leaves the picker without choosing.
    val pickWallpaper = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A stream error, an exception or a null from decodeStream all end in the failure toast
        // below.
        val bitmap = runCatching {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
        if (bitmap == null) {
            Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show()
        } else {
            // The timestamp gives each pick its own file name, and the ".jpg" suffix matches the
            // JPEG encoding used on save.
            wallpaperDraft = ChatWallpaperDraft(bitmap, "chat_wallpaper_${System.currentTimeMillis()}.jpg")
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("聊天设置", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }

        Text(uiState.characterName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Stays disabled until load fills characterUid.
            OutlinedButton(
                onClick = { onNavigateToRoleDetail(uiState.characterUid) },
                enabled = uiState.characterUid.isNotBlank(),
            ) { Text("角色详情") }
            // Needs both the ViewModel's canShareRole and the app-wide share flag.
            if (uiState.canShareRole && AppFeatureFlags.shareEnabled) {
                OutlinedButton(onClick = { onNavigateToCharacterShare(uiState.characterUid) }) { Text("分享角色") }
            }
            if (AppFeatureFlags.weChatBindingEntryEnabled) {
                OutlinedButton(
                    onClick = {
                        onNavigateToWeChatBinding(uiState.characterUid, uiState.characterName, uiState.characterAvatar)
                    },
                    enabled = uiState.characterUid.isNotBlank(),
                ) { Text("公众号绑定") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("置顶聊天", modifier = Modifier.weight(1f))
            // The new checked value is ignored; togglePinned flips the ViewModel state, and the
            // switch follows uiState.isPinned.
            Switch(checked = uiState.isPinned, onCheckedChange = { settingsViewModel.togglePinned() })
        }
        HorizontalDivider()

        // With the flag off, the whole voice section is left out, including its divider.
        if (AppFeatureFlags.voiceFeatureEnabled) {
            Text("语音", fontWeight = FontWeight.SemiBold)
            val currentVoice = uiState.voiceOptions.firstOrNull { it.id == uiState.voiceId }
            // The label falls back from the option's name to the raw voiceId when no loaded option
            // matches, and to the off label when voiceId is null.
            Text("当前音色：${currentVoice?.name ?: uiState.voiceId ?: "未开启"}")
            if (uiState.isVoiceOptionsLoading) Text("音色加载中…")
            uiState.voiceOptions.forEach { option ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        option.name + if (option.isClonedVoice) "（我的）" else "",
                        modifier = Modifier.weight(1f),
                    )
                    val previewUrl = AppEnvironment.resolveRemoteUrl(option.previewUrl)
                    // A preview button appears only when the resolved URL is non-blank.
                    if (!previewUrl.isNullOrBlank()) {
                        // Any preview already playing is released first, so only one plays at a
                        // time.
                        TextButton(onClick = {
                            voicePreviewPlayer.chatSettingsScreenReleaseVoicePreviewPlayer()
                            voicePreviewPlayer.value = runCatching {
                                // If building the player throws, the state holds null and nothing
                                // plays.
                                MediaPlayer().apply {
                                    setDataSource(previewUrl)
                                    setOnPreparedListener { it.start() }
                                    setOnCompletionListener { voicePreviewPlayer.chatSettingsScreenReleaseVoicePreviewPlayer() }
                                    // prepareAsync returns at once; the prepared listener starts
                                    // playback, and the completion listener releases the player
                                    // when it ends.
                                    prepareAsync()
                                }
                            }.getOrNull()
                        }) { Text("试听${option.name}") }
                    }
                    if (option.id == uiState.voiceId) {
                        Text("已选")
                    } else {
                        TextButton(onClick = { settingsViewModel.updateVoiceId(option.id) }) { Text("选择${option.name}") }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null voice id turns voice off; the button is disabled when voice is already
                // off.
                OutlinedButton(onClick = { settingsViewModel.updateVoiceId(null) }, enabled = uiState.voiceId != null) {
                    Text("关闭语音")
                }
                OutlinedButton(onClick = onOpenVoiceLibrary) { Text("我的音色") }
                OutlinedButton(onClick = onVoiceRateCard) { Text("语音卡") }
            }
            Text("语音频率")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // While voiceId is null, only the Never frequency stays enabled, so a frequency
                // cannot be chosen for a chat without a voice.
                VoiceFrequencyOption.entries.forEach { option ->
                    ChatSettingsChoice(
                        label = "语音${option.segmentTitle}",
                        selected = VoiceFrequencyOption.fromApiValue(uiState.voiceFrequency) == option,
                        enabled = uiState.voiceId != null || option == VoiceFrequencyOption.Never,
                    ) { settingsViewModel.updateVoiceFrequency(option.apiValue) }
                }
            }
            // isVip != true shows the upsell both for non-VIP users and while currentUser is null.
            if (currentUser?.isVip != true) {
                OutlinedButton(onClick = onNavigateToSubscription) { Text("开通SVIP解锁更多音色") }
            }
            HorizontalDivider()
        }

        Text("回复模式", fontWeight = FontWeight.SemiBold)
        // Each reply mode shows its title and example beside its choice button; selection compares
        // enums after fromApiValue maps the stored string.
        ChatReplyModeOption.entries.forEach { option ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(option.title)
                    Text(option.example, fontSize = 12.sp)
                }
                ChatSettingsChoice(
                    label = option.title,
                    selected = ChatReplyModeOption.fromApiValue(uiState.replyMode) == option,
                ) { settingsViewModel.updateReplyMode(option.apiValue) }
            }
        }
        HorizontalDivider()

        Text("图片查看", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Pairs destructure into API value and label; selection compares raw strings, so an
            // unrecognised stored value leaves no choice highlighted.
            chatImageViewModes.forEach { (value, label) ->
                ChatSettingsChoice(label = label, selected = uiState.imageViewMode == value) {
                    settingsViewModel.updateImageViewMode(value)
                }
            }
        }
        Text("表情包频率", fontWeight = FontWeight.SemiBold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Same string match as the image modes; the label is prefixed before display.
            chatStickerFrequencies.forEach { (value, label) ->
                ChatSettingsChoice(label = "表情$label", selected = uiState.stickerFrequency == value) {
                    settingsViewModel.updateStickerFrequency(value)
                }
            }
        }
        HorizontalDivider()

        Text("拍一拍", fontWeight = FontWeight.SemiBold)
        // Edits stay local and are capped at 60 characters by take; only the save button below
        // sends them.
        OutlinedTextField(
            value = pokeReceiveSuffix,
            onValueChange = { pokeReceiveSuffix = it.take(60) },
            label = { Text("TA拍我时的后缀") },
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = pokeSendSuffix,
            onValueChange = { pokeSendSuffix = it.take(60) },
            label = { Text("我拍TA时的后缀") },
            modifier = Modifier.fillMaxWidth(),
        )
        // Both suffixes go out together, even if only one was changed.
        Button(onClick = { settingsViewModel.updatePokeSuffixes(pokeReceiveSuffix, pokeSendSuffix) }) {
            Text("保存拍一拍")
        }
        HorizontalDivider()

        Text("聊天壁纸", fontWeight = FontWeight.SemiBold)
        Text("当前：${uiState.chatBackground}", fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The picker and reset buttons are disabled during a save, so two uploads cannot
            // overlap.
            OutlinedButton(onClick = { pickWallpaper.launch("image/*") }, enabled = !uiState.isSavingWallpaper) {
                Text("选择壁纸")
            }
            // "#FFFFFF" is the default background; the button is disabled when that is already
            // current.
            OutlinedButton(
                onClick = { settingsViewModel.updateChatBackground("#FFFFFF") },
                enabled = !uiState.isSavingWallpaper && uiState.chatBackground != "#FFFFFF",
            ) { Text("恢复默认壁纸") }
        }
        // Entries are numbered from 1 for the newest; the current wallpaper's entry is disabled.
        wallpaperHistory.forEachIndexed { index, value ->
            TextButton(
                onClick = { settingsViewModel.updateChatBackground(value) },
                enabled = !uiState.isSavingWallpaper && value != uiState.chatBackground,
            ) { Text("使用历史壁纸${index + 1}") }
        }
        if (uiState.isSavingWallpaper) Text("壁纸保存中…")
        HorizontalDivider()

        // Disabled while a recovery runs, and the label switches to the in-progress text.
        Button(
            onClick = { settingsViewModel.recoverRecentMessages() },
            enabled = !uiState.isRecoveringHistory,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (uiState.isRecoveringHistory) "找回中…" else "找回最近消息") }
        // Only opens the confirmation dialog; clearing happens from its confirm button.
        Button(
            onClick = { confirmClear = true },
            enabled = !uiState.isClearing,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (uiState.isClearing) "清空中…" else "清空聊天记录") }
    }

    // Dismissing drops the bitmap without uploading. After Save the draft stays until
    // wallpaperSaveSucceeded clears it, so a failed save leaves the dialog open for another try.
    wallpaperDraft?.let { draft ->
        AlertDialog(
            onDismissRequest = { wallpaperDraft = null },
            title = { Text("设为聊天壁纸") },
            text = { Text("${draft.fileName}（${draft.bitmap.width}×${draft.bitmap.height}）") },
            confirmButton = {
                TextButton(
                    onClick = {
                        val bytes = ByteArrayOutputStream().use { out ->
                            draft.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                            // compress writes into the stream first, so toByteArray holds the
                            // whole JPEG at quality 90, matching the "image/jpeg" type sent with
                            // it.
                            out.toByteArray()
                        }
                        settingsViewModel.saveChatBackground(draft.fileName, bytes, "image/jpeg")
                    },
                    enabled = !uiState.isSavingWallpaper,
                ) { Text("保存壁纸") }
            },
            dismissButton = { TextButton(onClick = { wallpaperDraft = null }) { Text("取消") } },
        )
    }
    // The dialog closes before clearMessages is called; the success toast comes later through
    // clearSucceeded.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text("清空聊天记录") },
            text = { Text("清空后聊天记录将无法查看，确定清空吗？") },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear = false
                    settingsViewModel.clearMessages()
                }) { Text("确定清空") }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text("取消") } },
        )
    }
}

/**
 * Selected options show as a filled Button and others as outlined. Both use the same handler, so
 * tapping the selected option calls onClick again.
 */
@Composable
private fun ChatSettingsChoice(
    label: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    if (selected) {
        Button(onClick = onClick, enabled = enabled) { Text(label) }
    } else {
        OutlinedButton(onClick = onClick, enabled = enabled) { Text(label) }
    }
}
