package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.ui.checkin.CheckInViewModel

private val CheckInAccent = Color(0xFFFF5354)

/**
 * 每日签到：余额、连续签到天数、七日周期进度与签到按钮；填写好友邀请码；去钱包入口。
 */
@Composable
fun CheckInScreen(
    onBack: () -> Unit,
    onGoWallet: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CheckInViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var code by rememberSaveable { mutableStateOf("") }

    LaunchedEffect(state.toast) {
        state.toast?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }
    LaunchedEffect(state.inviteCodeSubmitSuccess) {
        if (state.inviteCodeSubmitSuccess) {
            code = ""
            viewModel.consumeInviteCodeSubmitSuccess()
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
            Text("每日签到", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        if (state.isLoading) {
            CircularProgressIndicator(color = CheckInAccent)
        }
        Text("糖果余额：${state.moBalance}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("已连续签到 ${state.streakDays} 天 · 本轮第 ${state.currentCycleDay} 天")
        Text(
            "今日签到可领 ${state.todayReward} 糖果" +
                if (state.todayRewardVip > 0) "（会员 ${state.todayRewardVip}）" else "",
            color = Color.Gray,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            state.cycleProgress.forEach { day ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("+${day.reward}", fontSize = 12.sp, color = if (day.checked) CheckInAccent else Color.Gray)
                    Text(if (day.checked) "✓" else "${day.day}天", fontSize = 11.sp)
                }
            }
        }
        CheckInActionButton(
            text = when {
                state.todayCheckedIn -> "今日已签到"
                else -> "立即签到"
            },
            onClick = { viewModel.doCheckIn() },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.todayCheckedIn && !state.isCheckingIn,
            loading = state.isCheckingIn,
            showShadow = true,
        )

        // Friend's invite code.
        Text("填写好友邀请码", fontWeight = FontWeight.Medium)
        val myCode = state.inviteCode.ifBlank { state.subInviteCode }
        if (myCode.isNotBlank()) {
            Text("我的邀请码：$myCode", fontSize = 12.sp, color = Color.Gray)
        }
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("邀请码") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        CheckInActionButton(
            text = "立即填写",
            onClick = { viewModel.submitInviteCode(code) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isSubmittingInviteCode,
            loading = state.isSubmittingInviteCode,
        )

        if (state.shareEntry.visible) {
            Text(state.shareEntry.hint, fontSize = 12.sp, color = Color.Gray)
        }

        CheckInActionButton(
            text = "去钱包",
            onClick = onGoWallet,
            modifier = Modifier.fillMaxWidth(),
            containerColor = Color.White,
            contentColor = CheckInAccent,
        )

        state.error?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, modifier = Modifier.weight(1f))
                TextButton(onClick = { viewModel.clearError() }) { Text("知道了") }
            }
        }
    }
}

/**
 * Action button of the check-in page; while loading it shows a small spinner beside the text and
 * takes no clicks. Java callers (the restart lambda) reach it under this plain name.
 */
@JvmName("CheckInActionButton")
@Composable
fun CheckInActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    iconRes: Int? = null,
    height: Dp = 48.dp,
    cornerRadius: Dp = 24.dp,
    containerColor: Color = CheckInAccent,
    contentColor: Color = Color.White,
    showShadow: Boolean = false,
) {
    val shape = RoundedCornerShape(cornerRadius)
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
        modifier = modifier
            .height(height)
            .let { if (showShadow) it.shadow(4.dp, shape) else it },
    ) {
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = contentColor, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
        } else if (iconRes != null) {
            Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(text)
    }
}
