/*
 * Draws the primary button label of the voice-card generation confirm dialog as white medium text,
 * showing the caller-supplied title unchanged.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.theme.AppTheme

/** VoiceCardGenerateConfirmDialog 中主按钮的文字内容。 */
internal class VoiceTonePickerScreenVoiceCardGenerateConfirmDialogClosure1x1x2x1 internal constructor(
  private val primaryTitle: String,
) : @Composable (RowScope) -> Unit {
  /**
   * Typed as a composable RowScope lambda, so it fits wherever row content is expected.
   */
  @Composable
  public override operator fun invoke(rowScope: RowScope) {
    // Copies the theme body style and overrides only size 15sp, Medium weight and 21sp line
    // height.
    Text(
      text = primaryTitle,
      color = Color.White,
      style = AppTheme.typography.body.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium,
          lineHeight = 21.sp),
    )
  }
}
