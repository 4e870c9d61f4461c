package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.data.model.RealNameAuthStatus
import com.meldabex.moodly.ui.auth.AuthViewModel

/** The current user's real-name status, with the masked details and, when needed, a way to submit again. */
@Composable
fun RealNameAuthStatusScreen(
    onBack: () -> Unit,
    onRecertify: () -> Unit,
    viewModel: AuthViewModel,
) {
    val currentUser by viewModel.currentUser.collectAsState()
    LaunchedEffect(viewModel) { viewModel.refreshCurrentUser() }
    val user = currentUser
    val status = RealNameAuthStatus.from(user?.realNameAuthStatus)
    val info = user?.realNameAuthInfo
    val maskedName = user?.maskedRealName ?: info?.maskedName
    val maskedIdCard = user?.maskedIdCard ?: info?.maskedIdCard
    val rejectReason = user?.realNameAuthRejectReason ?: info?.rejectReason

    Column(modifier = Modifier.fillMaxSize().background(FigmaProfileBackground)) {
        ProfileSubPageTopBar(title = "实名认证", onBack = onBack)
        ProfileCard {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    status.displayText,
                    color = if (status == RealNameAuthStatus.Verified) FigmaProfileBrandGreen else FigmaProfileTextPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (status == RealNameAuthStatus.Pending) {
                    Text("资料已提交，正在审核中。", color = FigmaProfileTextSecondary, fontSize = 14.sp)
                }
                maskedName?.takeIf { it.isNotBlank() }?.let {
                    Text("姓名：$it", color = FigmaProfileTextPrimary, fontSize = 14.sp)
                }
                maskedIdCard?.takeIf { it.isNotBlank() }?.let {
                    Text("身份证号：$it", color = FigmaProfileTextPrimary, fontSize = 14.sp)
                }
                if (status == RealNameAuthStatus.Rejected) {
                    rejectReason?.takeIf { it.isNotBlank() }?.let {
                        Text("原因：$it", color = FigmaProfileTextSecondary, fontSize = 14.sp)
                    }
                }
            }
        }
        if (status.needsSubmission) {
            Button(onClick = onRecertify, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Text(if (status == RealNameAuthStatus.Rejected) "重新认证" else "去认证")
            }
        }
    }
}
