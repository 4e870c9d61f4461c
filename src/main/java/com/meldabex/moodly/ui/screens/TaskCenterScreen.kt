/*
 * Renders the task center and its invite-code page on TaskCenterViewModel: state flows down from
 * uiState, and taps call view-model actions or open links. Proof screenshots take two steps. The
 * upload tap stores a proofTarget and launches the system content picker, and the picker callback
 * reads the chosen image and submits it against that stored target. Toast messages in state are
 * shown once and then cleared in the view model so they do not repeat.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.ui.taskcenter.TaskCenterActivityItem
import com.meldabex.moodly.ui.taskcenter.TaskCenterNativeAction
import com.meldabex.moodly.ui.taskcenter.TaskCenterPlatformUi
import com.meldabex.moodly.ui.taskcenter.TaskCenterProofTarget
import com.meldabex.moodly.ui.taskcenter.TaskCenterSubmitKind
import com.meldabex.moodly.ui.taskcenter.TaskCenterViewModel

/**
 * Used for reward amounts, checked days and the loading spinner.
 */
private val TaskAccent = Color(0xFFFF5354)

/**
 * 任务中心：每日签到、看视频领糖果、任务列表（关注官方号 / 应用评价需上传截图凭证，网页活动
 * 打开活动页）、填写邀请码入口。
 */
@Composable
fun TaskCenterScreen(
    onBack: () -> Unit,
    onOpenInviteCode: () -> Unit,
    onOpenLegal: (String, String, String?) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TaskCenterViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The task (and platform) the next picked screenshot belongs to.
    var proofTarget by remember { mutableStateOf<TaskCenterProofTarget?>(null) }
    // GetContent hands back a null uri when the user cancels, and that result is ignored.
    val proofPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val target = proofTarget
        // Cleared before reading, so a later pick can never reuse a stale target.
        proofTarget = null
        if (uri != null && target != null) {
            // The whole image is read into memory on this thread before uploading; a read failure
            // shows a toast and submits nothing.
            val selection = context.readTaskProof(uri)
            if (selection != null) {
                viewModel.uploadAndSubmitTaskProof(target, selection.fileName, selection.bytes, selection.mimeType)
            } else {
                Toast.makeText(context, "截图读取失败，请重新选择", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Keyed on the message. clearToast resets it to null, so the same text arriving again still
    // changes the key and shows again.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("任务中心", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The spinner is shown above the content rather than in place of it; the sections below
        // still render from current state.
        if (state.isLoading) {
            CircularProgressIndicator(color = TaskAccent)
        }

        // Daily check-in.
        Text("每日签到 · 第 ${state.currentCycleDay} 天", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each cycle day shows its reward, and a check mark replaces the day label once that
            // day is checked.
            state.cycleProgress.forEach { day ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("+${day.reward}", fontSize = 12.sp, color = if (day.checked) TaskAccent else Color.Gray)
                    Text(if (day.checked) "✓" else "${day.day}天", fontSize = 11.sp)
                }
            }
        }
        // Disabled once today is checked in or while a check-in request runs; the label follows
        // the same order.
        Button(
            onClick = { viewModel.doCheckIn() },
            enabled = !state.todayCheckedIn && !state.isCheckingIn,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                when {
                    state.todayCheckedIn -> "今日已签到"
                    state.isCheckingIn -> "签到中..."
                    else -> "签到领 ${state.todayReward} 糖果"
                },
            )
        }

        // Rewarded video.
        state.rewardedAd?.let { ad ->
            val watching = state.submittingTaskId == "rewarded_ad"
            // The fixed id "rewarded_ad" in submittingTaskId serves as the ad's busy flag, the
            // same field task submissions use.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(ad.title, fontWeight = FontWeight.Medium)
                    Text("每次 +${ad.rewardCandy} 糖果，今日 ${ad.claimedToday}/${ad.dailyLimit}", fontSize = 12.sp, color = Color.Gray)
                }
                // The ad needs an Activity; if the context chain holds none, the tap does nothing.
                Button(
                    onClick = { context.findTaskActivity()?.let { viewModel.watchRewardedAd(it) } },
                    enabled = !watching,
                ) {
                    Text(if (watching) "广告加载中..." else "看视频")
                }
            }
        }

        // Invite code.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("填写好友邀请码，得 ${state.inviteRewardCandy} 糖果", fontWeight = FontWeight.Medium)
                // Your own code is shown only when it is not blank.
                if (state.inviteCode.isNotBlank()) {
                    Text("我的邀请码：${state.inviteCode}", fontSize = 12.sp, color = Color.Gray)
                }
            }
            OutlinedButton(onClick = onOpenInviteCode) { Text("填写邀请码") }
        }

        // Tasks.
        state.activityItems.forEach { item ->
            TaskItemCard(
                item = item,
                isSubmitting = state.submittingTaskId == item.id,
                onOpenPlatform = { platform -> context.openTaskLink(item, platform, onOpenLegal) },
                onUploadProof = { platform ->
                    proofTarget = TaskCenterProofTarget(
                        taskId = item.id,
                        title = item.title,
                        platform = platform?.platform,
                        rewardCandy = item.rewardCandy,
                    )
                    proofPicker.launch("image/*")
                },
                onOpenWeb = {
                    when {
                        // A web page takes precedence over the invite action; an item with neither
                        // does nothing on tap.
                        item.h5Url.isNotBlank() -> onOpenLegal(item.title, item.h5Url, item.activityId)
                        item.nativeAction == TaskCenterNativeAction.INVITE_USER -> onOpenInviteCode()
                    }
                },
                onRemove = { viewModel.completeTask(item.id) },
            )
        }

        // View-model errors get a dismiss row under the task list.
        state.errorMessage?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, modifier = Modifier.weight(1f))
                TextButton(onClick = TaskCenterScreenTaskCenterScreenClosure3x2x1x1(viewModel)) { Text("知道了") }
            }
        }
    }
}

/**
 * 填写邀请码：输入好友的邀请码并提交兑换。
 */
@Composable
fun TaskInviteCodeScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TaskCenterViewModel = hiltViewModel(),
) {
    // Collected without delegation, so every read goes through uiState.value.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // rememberSaveable keeps the typed code across configuration changes.
    var code by rememberSaveable { mutableStateOf("") }

    // Same one-shot toast handling as the task center, on the same view model type.
    LaunchedEffect(uiState.value.toastMessage) {
        uiState.value.toastMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("填写邀请码", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Text("填写好友的邀请码，双方都可获得糖果奖励", color = Color.Gray)
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("邀请码") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The code is sent exactly as typed; the button is disabled only while a submission runs.
        Button(
            onClick = { viewModel.submitInviteCode(code) },
            enabled = !uiState.value.isSubmittingInviteCode,
            modifier = Modifier.fillMaxWidth(),
        ) {
            TaskCenterScreenTaskInviteCodeScreenClosure2x1x2x3(uiState)(this)
        }
        uiState.value.errorMessage?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, modifier = Modifier.weight(1f))
                TextButton(onClick = TaskCenterScreenTaskInviteCodeScreenClosure3x2x1x1(viewModel)) { Text("知道了") }
            }
        }
    }
}

/**
 * Only FOLLOW_OFFICIAL and APP_REVIEW tasks get per-platform open and upload rows; every other
 * action maps to a null submitKind and a single button that calls onOpenWeb.
 */
@Composable
private fun TaskItemCard(
    item: TaskCenterActivityItem,
    isSubmitting: Boolean,
    onOpenPlatform: (TaskCenterPlatformUi?) -> Unit,
    onUploadProof: (TaskCenterPlatformUi?) -> Unit,
    onOpenWeb: () -> Unit,
    onRemove: () -> Unit,
) {
    val submitKind = when (item.nativeAction) {
        TaskCenterNativeAction.FOLLOW_OFFICIAL -> TaskCenterSubmitKind.FOLLOW_OFFICIAL
        TaskCenterNativeAction.APP_REVIEW -> TaskCenterSubmitKind.APP_REVIEW
        else -> null
    }
    // Status is trimmed and lower-cased, so " Completed " counts as done; any status outside the
    // four values counts as not done.
    val isDone = item.status.trim().lowercase() in setOf("completed", "done", "finished", "claimed")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(BorderStroke(1.dp, Color.LightGray), RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, fontWeight = FontWeight.Medium)
                if (item.subtitle.isNotBlank()) Text(item.subtitle, fontSize = 12.sp, color = Color.Gray)
                if (item.rewardCandy > 0) Text("${item.rewardPrefix}+${item.rewardCandy} 糖果", fontSize = 12.sp, color = TaskAccent)
            }
            when {
                // A finished task marked removable shows a button that calls onRemove; any other
                // finished task shows plain text.
                isDone && item.removableWhenDone -> OutlinedButton(onClick = onRemove) { Text("已完成") }
                isDone -> Text("已完成", color = Color.Gray)
                // Unfinished proof tasks show no top button, because their actions sit in the
                // platform rows below.
                submitKind == null -> Button(onClick = onOpenWeb) { Text(item.buttonText) }
            }
        }
        if (submitKind != null && !isDone) {
            // With no platform options a single row with a null platform is used. Its open tap
            // then uses the store fallback for app reviews, and its labels carry no platform name.
            val platforms = item.platformOptions.ifEmpty { listOf<TaskCenterPlatformUi?>(null) }
            platforms.forEach { platform ->
                val platformName = platform?.let { taskPlatformName(it) }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { onOpenPlatform(platform) }) {
                        // The platform's own text is used unless it is blank or the generic "去完成";
                        // otherwise the platform name is joined with a verb, e.g. a douyin
                        // platform on an APP_REVIEW task gives "抖音去评价".
                        Text(
                            platform?.buttonText?.takeIf { it.isNotBlank() && it != "去完成" }
                                ?: ((platformName ?: "") + if (submitKind == TaskCenterSubmitKind.APP_REVIEW) "去评价" else "去关注"),
                        )
                    }
                    // Several platforms use the 96dp square box so the rows stay compact; a single
                    // platform gets the wide box.
                    TaskProofUploadBox(
                        label = if (isSubmitting) "提交中..." else "上传${platformName ?: ""}截图",
                        variant = if (platforms.size > 1) UploadBoxVariant.Square else UploadBoxVariant.Wide,
                        enabled = !isSubmitting,
                        onClick = { onUploadProof(platform) },
                    )
                }
            }
        }
        (item.submissionRecords + item.auditRecords).forEach { record ->
            Text(
                listOf(record.title, record.status, record.time).filter { it.isNotBlank() }.joinToString(" · "),
                fontSize = 12.sp,
                color = Color.Gray,
            )
        }
    }
}

@Composable
private fun TaskProofUploadBox(label: String, variant: UploadBoxVariant, enabled: Boolean, onClick: () -> Unit) {
    // Square is 96 by 96dp and Wide is 160 by 96dp.
    val boxModifier = when (variant) {
        UploadBoxVariant.Square -> Modifier.size(96.dp)
        UploadBoxVariant.Wide -> Modifier.size(width = 160.dp, height = 96.dp)
    }
    Box(
        modifier = boxModifier
            .border(BorderStroke(1.dp, Color.LightGray), RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, fontSize = 12.sp, color = Color.Gray)
    }
}

/**
 * Trimmed and lower-cased first, so "XHS" and "xiaohongshu" both map to Xiaohongshu; anything else
 * is Unknown.
 */
private fun taskPlatformKind(platform: String): TaskPlatformKind = when (platform.trim().lowercase()) {
    "douyin" -> TaskPlatformKind.Douyin
    "xiaohongshu", "xhs" -> TaskPlatformKind.Xiaohongshu
    else -> TaskPlatformKind.Unknown
}

/**
 * For an unknown platform its server title is used as the name.
 */
private fun taskPlatformName(platform: TaskCenterPlatformUi): String = when (taskPlatformKind(platform.platform)) {
    TaskPlatformKind.Douyin -> "抖音"
    TaskPlatformKind.Xiaohongshu -> "小红书"
    TaskPlatformKind.Unknown -> platform.title
}

/**
 * Opens the platform's app link, else its web page in the in-app web view; an app review with no
 * platform opens this app's store page.
 */
private fun Context.openTaskLink(
    item: TaskCenterActivityItem,
    platform: TaskCenterPlatformUi?,
    onOpenLegal: (String, String, String?) -> Unit,
) {
    // The store link is only a fallback for an app review with no platform; a platform with a
    // blank app link falls back to an empty string.
    val appUrl = platform?.appUrl.orEmpty().ifBlank {
        if (item.nativeAction == TaskCenterNativeAction.APP_REVIEW && platform == null) "market://details?id=$packageName" else ""
    }
    // The web page falls back from the platform's page to the item's page.
    val webUrl = platform?.h5Url.orEmpty().ifBlank { item.h5Url }
    // A blank appUrl skips startActivity entirely. NEW_TASK is added because this Context need not
    // be an Activity, and a missing handler app raises ActivityNotFoundException, which sends the
    // user to the web page instead.
    val openedApp = appUrl.isNotBlank() && try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
    // When neither the app nor a web page is available, nothing opens.
    if (!openedApp && webUrl.isNotBlank()) {
        onOpenLegal(platform?.title ?: item.title, webUrl, item.activityId)
    }
}

private fun Context.readTaskProof(uri: Uri): TaskProofSelection? {
    // Any exception, or a null stream, while opening or reading gives null, which the caller
    // reports with a toast.
    val bytes = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() ?: return null
    // When the resolver reports no type, the image is assumed to be JPEG.
    val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
    // Keeps only the text after the last '/' of the last segment, e.g. "a/b.png" gives "b.png"; a
    // missing or blank result falls back to a fixed name.
    val fileName = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "task_proof.jpg"
    return TaskProofSelection(fileName = fileName, bytes = bytes, mimeType = mimeType)
}

/**
 * Same unwrapping as the subscription page: wrappers are followed down to an Activity, otherwise
 * the result is null.
 */
private tailrec fun Context.findTaskActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findTaskActivity()
    else -> null
}
