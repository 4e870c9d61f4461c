/*
 * Fills a row slot with the given action label. The label uses the accent color and the theme's
 * body style, changed to 16 sp semibold text with a 21 sp line height.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.meldabex.moodly.ui.theme.AppTheme

internal class VoiceLibraryScreensVoicePendingCloneSystemDialogClosure1x1x1(private val primaryAction: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(primaryAction, color = VoiceAccent, style = AppTheme.typography.body.copy(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 21.sp))
    }
}
