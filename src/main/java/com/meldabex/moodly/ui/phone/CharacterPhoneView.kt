package com.meldabex.moodly.ui.phone

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.model.PhoneAppResponse
import com.meldabex.moodly.data.model.PhoneLock
import com.meldabex.moodly.data.model.PhoneSegment
import com.meldabex.moodly.data.model.PhoneUnlockRequest

/**
 * The entry to the character's phone shown in the chat: the door (with its badge, tooltip and
 * shake) and the doorbell. Draws nothing while the phone_inspect flag is off or the server hides
 * the door.
 */
@Composable
fun CharacterPhoneEntry(
    characterId: String,
    onOpenPhone: () -> Unit,
    viewModel: PhoneViewModel,
) {
    val phoneInspectEnabled by AppFeatureFlags.phoneInspectEnabledState.collectAsState()
    val entry by viewModel.entryState.collectAsState()
    LaunchedEffect(characterId, phoneInspectEnabled) {
        if (characterId.isNotBlank()) viewModel.bind(characterId)
    }
    if (!phoneInspectEnabled || !AppFeatureFlags.phoneInspectEnabled) return
    val state = entry ?: return
    if (!state.enabled) return
    val door = state.door
    val doorbell = state.doorbell
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
        if (door != null && door.visible) {
            val tooltip = door.tooltipSegments.orEmpty()
            if (tooltip.isNotEmpty()) {
                LaunchedEffect(tooltip) { viewModel.onTooltipShown() }
                PhoneSegmentsText(tooltip, Color.DarkGray, MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (door.shake) {
                    // The door opens only after the shake has played.
                    OutlinedButton(onClick = { viewModel.onShakePlayed() }) { Text("摇一摇开门") }
                } else {
                    OutlinedButton(onClick = {
                        viewModel.onDoorClick()
                        viewModel.openPhone()
                        onOpenPhone()
                    }) { Text(if (door.badge > 0) "偷看TA的手机(${door.badge})" else "偷看TA的手机") }
                }
            }
        }
        if (doorbell != null && doorbell.visible && doorbell.id.isNotBlank()) {
            LaunchedEffect(doorbell.id) { viewModel.onDoorbellImpression(doorbell.id) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                PhoneSegmentsText(
                    doorbell.segments,
                    Color.DarkGray,
                    MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = {
                    viewModel.onDoorbellClick(doorbell.id)
                    viewModel.openPhone()
                    onOpenPhone()
                }) {
                    Text(doorbell.priceTag?.let { "看看（${it.candy}糖果）" } ?: "看看")
                }
            }
        }
    }
}

/**
 * The character's phone over the chat: lock screen, home with its apps, one app's content, the
 * paid unlock of locked items, and returning the phone. [onNeedRecharge] opens the candy top-up
 * when an unlock finds the balance short.
 */
@Composable
fun CharacterPhoneView(
    onReturn: () -> Unit,
    onNeedRecharge: () -> Unit,
    viewModel: PhoneViewModel,
) {
    val context = LocalContext.current
    val home by viewModel.home.collectAsState()
    val homeLoading by viewModel.homeLoading.collectAsState()
    val appPayloads by viewModel.appPayloads.collectAsState()
    val appLoadingKeys by viewModel.appLoadingKeys.collectAsState()
    val unlockTarget by viewModel.unlockTarget.collectAsState()
    val unlockLoading by viewModel.unlockLoading.collectAsState()
    val uiEvent by viewModel.uiEvents.collectAsState()
    var lockScreenPassed by remember { mutableStateOf(false) }
    var openAppKey by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(uiEvent) {
        when (val event = uiEvent ?: return@LaunchedEffect) {
            is PhoneUnlockUiEvent.Toast -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            is PhoneUnlockUiEvent.NeedRecharge -> {
                Toast.makeText(context, "糖果不足，需要${event.need}糖果", Toast.LENGTH_SHORT).show()
                onNeedRecharge()
            }
            is PhoneUnlockUiEvent.Unlocked -> Toast.makeText(context, "已解锁，剩余${event.balance}糖果", Toast.LENGTH_SHORT).show()
        }
        viewModel.consumeUiEvent()
    }

    val returnPhone = {
        viewModel.reportReturn()
        onReturn()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F5F4))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val phoneHome = home
        val lockScreen = phoneHome?.lockScreen
        when {
            phoneHome == null -> {
                Text(if (homeLoading) "手机接过来中…" else "手机没接过来")
                if (!homeLoading) OutlinedButton(onClick = { viewModel.openPhone() }) { Text("再试一次") }
            }
            lockScreen != null && lockScreen.mode != "none" && !lockScreenPassed -> {
                Text(lockScreen.timeLabel, fontSize = 32.sp, fontWeight = FontWeight.SemiBold)
                lockScreen.dateSegments?.let { PhoneSegmentsText(it, Color.DarkGray, MaterialTheme.typography.bodyMedium) }
                Text("${lockScreen.ownerName}的手机")
                OutlinedButton(onClick = { lockScreenPassed = true }) { Text("解锁手机") }
            }
            openAppKey != null -> {
                val key = openAppKey.orEmpty()
                val payload = appPayloads[key]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { openAppKey = null }) { Text("返回桌面") }
                    Text(payload?.title ?: phoneHome.apps.firstOrNull { it.key == key }?.name.orEmpty(), fontWeight = FontWeight.SemiBold)
                }
                if (key in appLoadingKeys) Text("加载中…")
                payload?.let { PhoneAppContent(it, onUnlock = viewModel::requestUnlock) }
            }
            else -> {
                lockScreen?.let { Text("${it.ownerName}的手机 ${it.timeLabel}", fontWeight = FontWeight.SemiBold) }
                phoneHome.bannerSegments?.let { PhoneSegmentsText(it, Color.DarkGray, MaterialTheme.typography.bodyMedium) }
                phoneHome.widget?.statusSegments?.let { PhoneSegmentsText(it, Color.DarkGray, MaterialTheme.typography.bodySmall) }
                phoneHome.apps.filter { it.visible }.forEach { app ->
                    val lock = app.lock
                    OutlinedButton(onClick = {
                        if (lock != null) {
                            viewModel.requestUnlock(PhoneUnlockTarget("app", app.key, app.name, lock))
                        } else {
                            openAppKey = app.key
                            viewModel.openApp(app.key)
                        }
                    }) {
                        Text(
                            (if (lock != null) "解锁" else "打开") + app.name + if (app.badge > 0) "(${app.badge})" else ""
                        )
                    }
                }
            }
        }
        val returnButton = phoneHome?.returnButton
        if (returnButton == null || returnButton.visible) {
            OutlinedButton(onClick = returnPhone) { Text(returnButton?.name ?: "归还手机") }
        }
    }

    unlockTarget?.let { target ->
        val price = target.lock.price
        AlertDialog(
            onDismissRequest = { viewModel.dismissUnlock() },
            title = { Text("解锁「${target.title}」") },
            text = {
                Column {
                    target.lock.copySegments?.let { PhoneSegmentsText(it, Color.DarkGray, MaterialTheme.typography.bodyMedium) }
                    when {
                        target.lock.purchasable && price != null -> Text("需要${price.candy}糖果" + if (price.vipFree) "（会员免费）" else "")
                        target.lock.need != null -> Text("还差一点：${target.lock.current ?: 0}/${target.lock.need}")
                    }
                }
            },
            confirmButton = {
                if (target.lock.purchasable && price != null) {
                    TextButton(onClick = { viewModel.confirmUnlock() }, enabled = !unlockLoading) {
                        Text(if (unlockLoading) "解锁中…" else "确认解锁")
                    }
                } else {
                    TextButton(onClick = { viewModel.dismissUnlock() }) { Text("知道了") }
                }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissUnlock() }) { Text("取消") } },
        )
    }
}

/** One app's content as plain rows; locked diary entries and chat contacts offer their unlock. */
@Composable
private fun PhoneAppContent(
    payload: PhoneAppResponse,
    onUnlock: (PhoneUnlockTarget) -> Unit,
) {
    val textColor = Color(0xFF333333)
    val bodyStyle = MaterialTheme.typography.bodyMedium
    payload.sections?.forEach { section ->
        Text(section.dayLabel, fontWeight = FontWeight.SemiBold)
        section.entries.forEach { entry ->
            Text("${entry.emoji.orEmpty()}${entry.title} · ${entry.timeLabel}")
            val lock = entry.lock
            if (entry.isUnlocked || lock == null) {
                entry.contentSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) } ?: Text(entry.preview)
                entry.evidenceSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) }
            } else {
                Text(entry.preview)
                PhoneUnlockButton(entry.title, lock) {
                    onUnlock(PhoneUnlockTarget(PhoneUnlockRequest.TARGET_DIARY_ENTRY, entry.id, entry.title, lock))
                }
            }
        }
    }
    payload.conversations?.forEach { conversation ->
        Text("${conversation.name} · ${conversation.timeLabel}", fontWeight = FontWeight.SemiBold)
        val lock = conversation.lock
        if (conversation.isUnlocked || lock == null) {
            conversation.messages?.forEach { Text("${it.from}：${it.text}") } ?: Text(conversation.preview)
        } else {
            Text(conversation.preview)
            PhoneUnlockButton(conversation.name, lock) {
                onUnlock(PhoneUnlockTarget(PhoneUnlockRequest.TARGET_WECHAT_CONTACT, conversation.contactId, conversation.name, lock))
            }
        }
    }
    payload.items?.forEach { item ->
        Row {
            if (item.pin) Text("📌")
            PhoneSegmentsText(item.segments, textColor, bodyStyle)
        }
    }
    payload.playlists?.forEach { playlist ->
        Text("${playlist.coverEmoji.orEmpty()}${playlist.name}", fontWeight = FontWeight.SemiBold)
        playlist.subSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) }
    }
    payload.comments?.forEach { comment ->
        Text("${comment.songLabel} · ${comment.timeLabel}")
        PhoneSegmentsText(comment.textSegments, textColor, bodyStyle)
    }
    payload.playlogSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) }
    payload.orders?.forEach { order ->
        Text("${order.shop} · ${order.statusLabel}", fontWeight = FontWeight.SemiBold)
        Text(order.itemsLabel)
        order.remarkSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) }
    }
    payload.addresses?.forEach { address ->
        Text("${address.name} ${address.tag.orEmpty()}：${address.detail}")
    }
    payload.packets?.forEach { packet ->
        Text(packet.amountLabel + if (packet.pending) "（待领取）" else "")
        packet.memoSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) }
    }
    payload.ledgerSegments?.let { PhoneSegmentsText(it, textColor, bodyStyle) }
    payload.callSections?.forEach { section ->
        Text(section.dayLabel, fontWeight = FontWeight.SemiBold)
        section.calls.forEach { call -> Text("${if (call.direction == "in") "来电" else "去电"} ${call.name} ${call.subLabel} ${call.timeLabel}") }
    }
    payload.segments?.let { segments: List<PhoneSegment> -> PhoneSegmentsText(segments, textColor, bodyStyle) }
}

@Composable
private fun PhoneUnlockButton(title: String, lock: PhoneLock, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text("解锁$title" + (lock.price?.let { "（${it.candy}糖果）" } ?: ""))
    }
}
