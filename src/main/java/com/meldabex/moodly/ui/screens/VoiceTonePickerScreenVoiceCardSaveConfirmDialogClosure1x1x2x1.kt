/*
 * Draws the primary button label of the voice-card save confirm dialog, showing the title passed
 * at construction in white.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.theme.AppTheme

/** VoiceCardSaveConfirmDialog 中主按钮的文字内容。 */
internal class VoiceTonePickerScreenVoiceCardSaveConfirmDialogClosure1x1x2x1 internal constructor(
  private val primaryTitle: String,
) : @Composable (RowScope) -> Unit {
  /**
   * The rowScope argument is not read, so the label does not depend on row layout.
   */
  @Composable
  public override operator fun invoke(rowScope: RowScope) {
    // Starts from the theme body style and overrides size 15sp, Medium weight and 21sp line
    // height, keeping other body attributes.
    Text(
      text = primaryTitle,
      color = Color.White,
      style = AppTheme.typography.body.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium,
          lineHeight = 21.sp),
    )
  }
}
