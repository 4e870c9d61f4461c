/*
 * Renders the body of a startup-strategy dialog as an object that can be called like a composable
 * lambda. It takes a presentation and confirm and dismiss callbacks. When invoked, it lays out a
 * title, a message built from the presentation's content and version fields, and a full-width
 * confirm button. A dismiss text button is added only when the presentation allows closing. It
 * keeps no state of its own, so each recomposition rebuilds all text from the presentation.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.data.model.StartupStrategyPresentation
import com.meldabex.moodly.data.model.StartupStrategyType
import com.meldabex.moodly.ui.theme.AppTheme

internal class SplashScreenStartupStrategyDialogClosure2x1(
    private val presentation: StartupStrategyPresentation,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(24.dp),
        ) {
            val title = presentation.title
            // Fall back to a type-specific headline when the server sends no title
            val displayTitle =
                if (title.isBlank()) {
                    if (presentation.type == StartupStrategyType.FORCE_UPDATE) "版本过低，请更新"
                    else "发现新版本"
                } else {
                    title
                }
            Text(
                displayTitle,
                color = Color(0xE6000000),
                style = AppTheme.typography.title.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Spacer(Modifier.height(12.dp))
            // Separators are added only after earlier text, so there are no leading blank lines:
            // content "A", latest "2.0" and a blank minimum give "A", a blank line, then the
            // latest-version label with "2.0".
            val bodyBuilder = StringBuilder()
            if (presentation.content.isNotBlank()) bodyBuilder.append(presentation.content)
            if (presentation.latestVersion.isNotBlank()) {
                if (bodyBuilder.length > 0) bodyBuilder.append("\n\n")
                bodyBuilder.append("最新版本：").append(presentation.latestVersion)
            }
            if (presentation.minSupportedVersion.isNotBlank()) {
                if (bodyBuilder.length > 0) bodyBuilder.append("\n")
                bodyBuilder.append("最低支持版本：")
                    .append(presentation.minSupportedVersion)
            }
            // When content and both version fields are blank, the builder stays empty and a fixed
            // generic message is shown instead.
            Text(
                (bodyBuilder.toString().takeIf { it.isNotBlank() }
                    ?: "检测到启动策略更新，请按提示继续。"),
                color = Color(0x99000000),
                style = AppTheme.typography.body.copy(fontSize = 14.sp),
            )
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.primary),
                content = { SplashScreenStartupStrategyDialogClosure2x1x1x4(presentation)(this) },
            )
            // When closing is not allowed, no dismiss control exists, so this layout never calls
            // onDismiss.
            if (presentation.canClose) {
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(presentation.effectiveCancelText)
                }
            }
        }
    }
}
