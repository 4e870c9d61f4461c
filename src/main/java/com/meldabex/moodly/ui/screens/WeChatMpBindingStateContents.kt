/*
 * Draws the two non-form states of a WeChat service-account binding screen: a success view for a
 * bound account and a failure view with a retry button. Both composables are private, so only code
 * in this same file can call them. They keep no state of their own. Each reads only its parameters
 * and the AppTheme colours and type styles, and the error view passes the tap straight back
 * through its onRetry callback.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.components.noRippleClickable
import com.meldabex.moodly.ui.theme.AppTheme

/**
 * 已绑定状态：角色预览 + 成功态卡片 + 使用提示。
 */
@Composable
private fun BoundStateContent(
    nickname: String,
    userHandle: String
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The role header shows the nickname, with no avatar address known here; the handle follows
        // below it, above the success card.
        WeChatRoleHeader(nickname, avatarUrl = "")
        // The handle is shown exactly as passed, with no prefix or formatting, in smaller
        // secondary text under the header.
        Text(
            text = userHandle,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.body.copy(fontSize = 13.sp)
        )

        // 成功态卡片：圆角 16 + 居中对勾 + 标题 + 副标题
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(AppTheme.colors.surface)
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With a null contentDescription, screen readers skip the icon, so the success meaning
            // comes from the title text below. The statusAvailable tint gives it the success
            // colour.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = AppTheme.colors.statusAvailable
            )
            Text(
                text = "已绑定成功",
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.title.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
            // The explicit newline always breaks the message after the service-account line. The
            // nickname is inserted into the second line, and both lines are centred inside the
            // card.
            Text(
                text = "现在可以在微信服务号中\n与 $nickname 聊天了",
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body.copy(fontSize = 14.sp, lineHeight = 22.sp)
            )
        }

        // This fixed usage hint sits outside the card in muted text, as the last item of the
        // 20dp-spaced column.
        Text(
            text = "打开微信 → Moodly 服务号 → 发送消息即可开始",
            color = AppTheme.colors.textMuted,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body.copy(fontSize = 13.sp)
        )
    }
}

/**
 * Shows an error message with a retry action inside a fixed 320dp block. Because the height is
 * fixed, the content is centred in the same space whatever the message length.
 */
@Composable
private fun ErrorStateContent(
    message: String,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(320.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 36dp soft-coloured circle with a centred "!" serves as the error badge.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(AppTheme.colors.primarySoft),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "!",
                color = AppTheme.colors.textMuted,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The outer column uses Arrangement.Center instead of spacedBy, so these spacers set the
        // gaps: 12dp under the badge and 16dp under the message.
        Spacer(Modifier.height(12.dp))
        Text(
            text = message,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.body.copy(fontSize = 14.sp)
        )
        Spacer(Modifier.height(16.dp))
        // A 999dp corner radius is far more than half the button's height, so the shape becomes a
        // full pill. The clickable modifier sits on the Surface, and tapping anywhere on it,
        // padding included, invokes onRetry.
        Surface(
            modifier = Modifier.noRippleClickable(onClick = onRetry),
            shape = RoundedCornerShape(999.dp),
            color = Color.Transparent
        ) {
            // The 16dp and 8dp padding is inside the clickable Surface, so the tap target is
            // larger than the label itself.
            Text(
                text = "重试",
                color = AppTheme.colors.textPrimary,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                style = AppTheme.typography.body.copy(fontSize = 14.sp)
            )
        }
    }
}
