/*
 * Renders a YouthModeReminderConfig as a Material 3 alert dialog that never hides itself. It only
 * reports taps through onOpenSettings and onDismiss, so the caller decides when it goes away.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.meldabex.moodly.data.model.YouthModeReminderConfig

/**
 * Youth-mode reminder. The button opens the youth-mode settings; when canClose is false there is
 * no close button and back and outside taps are ignored.
 */
@Composable
fun YouthModeReminderDialog(
    config: YouthModeReminderConfig,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (config.canClose) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = config.canClose,
            dismissOnClickOutside = config.canClose,
        ),
        title = { Text(config.title.ifBlank { "青少年模式" }) },
        text = { Text(config.desc) },
        confirmButton = {
            TextButton(onClick = onOpenSettings) { Text(config.button.ifBlank { "去设置" }) }
        },
        dismissButton = if (config.canClose) {
            { TextButton(onClick = onDismiss) { Text("我知道了") } }
        } else {
            null
        },
    )
}
