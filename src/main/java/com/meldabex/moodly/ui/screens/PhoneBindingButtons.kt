/*
 * Lays out the cancel and confirm buttons of a phone-binding dialog in the caller's row, each with
 * equal weight. While loading, cancel is disabled and the confirm label is blanked for the loading
 * indicator.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.meldabex.moodly.ui.components.FigmaDialogPrimaryButton
import com.meldabex.moodly.ui.components.FigmaDialogOutlineButton

internal class PhoneBindingButtons(
    private val isLoading: Boolean,
    private val onDismiss: () -> Unit,
    private val phone: String,
    private val code: String,
    private val onConfirm: () -> Unit
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        // `with(row)` is needed because `weight` is a RowScope extension.
        FigmaDialogOutlineButton(
            text = "取消",
            onClick = onDismiss,
            modifier = with(row) { Modifier.weight(1f) },
            enabled = !isLoading
        )
        // Confirm is enabled only when phone has exactly 11 characters and code exactly 6; only
        // lengths are checked, so a 10-character phone keeps it disabled.
        FigmaDialogPrimaryButton(
            text = if (isLoading) "" else "确认绑定",
            onClick = onConfirm,
            enabled = phone.length == 11 && code.length == 6,
            loading = isLoading,
            modifier = with(row) { Modifier.weight(1f) }
        )
    }
}
