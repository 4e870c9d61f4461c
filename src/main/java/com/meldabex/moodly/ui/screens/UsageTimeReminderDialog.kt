/*
 * Shows the reminder in an AlertDialog using the config's effective title, description and button
 * text. The same canClose flag gates onDismissRequest and both DialogProperties, so when it is
 * false neither a back press nor an outside tap reaches onDismiss.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.meldabex.moodly.data.model.UsageTimeReminderConfig

/**
 * Usage-time reminder. Its one button acknowledges it; back and outside taps close it only when
 * canClose is true.
 */
@Composable
fun UsageTimeReminderDialog(
    config: UsageTimeReminderConfig,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (config.canClose) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = config.canClose,
            dismissOnClickOutside = config.canClose,
        ),
        title = { Text(config.effectiveTitle) },
        text = { Text(config.effectiveDesc) },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(config.effectiveButton) }
        },
    )
}
