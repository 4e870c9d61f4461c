package com.meldabex.moodly.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig

/**
 * Crisis support alert. The contact button hands over to onContact, which dials
 * config.effectiveHotline; the close button shows only when canClose is true.
 */
@Composable
fun CrisisSupportAlertDialog(
    config: CrisisSupportAlertConfig,
    onDismiss: () -> Unit,
    onContact: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (config.canClose) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = config.canClose,
            dismissOnClickOutside = config.canClose,
        ),
        title = { Text(config.effectiveTitle) },
        text = { Text(config.effectiveDesc + "\n\n心理援助热线：" + config.effectiveHotline) },
        confirmButton = {
            TextButton(onClick = onContact) { Text(config.effectiveButton) }
        },
        dismissButton = if (config.canClose) {
            { TextButton(onClick = onDismiss) { Text("关闭") } }
        } else {
            null
        },
    )
}
