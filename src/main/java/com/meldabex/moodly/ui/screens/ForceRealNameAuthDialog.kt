/*
 * Shows a real-name verification prompt whose title, text and button label come from the config's
 * effective values. The canClose flag decides whether the user has any way to dismiss it at all.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.meldabex.moodly.data.model.ForceRealNameAuthConfig

/**
 * Asks the user to complete real-name verification. When canClose is false the dialog has no close
 * button and ignores back and outside taps, so the only way on is the verify button.
 */
@Composable
fun ForceRealNameAuthDialog(
    config: ForceRealNameAuthConfig,
    onVerify: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Gating onDismissRequest repeats the rule in the properties, so no dismissal request reaches
    // onDismiss while canClose is false.
    AlertDialog(
        onDismissRequest = { if (config.canClose) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = config.canClose,
            dismissOnClickOutside = config.canClose,
        ),
        title = { Text(config.effectiveTitle) },
        text = { Text(config.effectiveDesc) },
        confirmButton = {
            TextButton(onClick = onVerify) { Text(config.effectiveButton) }
        },
        dismissButton = if (config.canClose) {
            { TextButton(onClick = onDismiss) { Text("稍后再说") } }
        } else {
            // With a null dismissButton, AlertDialog draws no second button, and the verify button
            // is the only action left.
            null
        },
    )
}
