/*
 * Renders a dialog button label whose wording depends on one flag captured at construction.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** PendingCloneTaskDialog 中 TextButton 的文字内容。 */
internal class VoiceTonePickerScreenPendingCloneTaskDialogClosure1x1x1 internal constructor(
  private val isPreviewReady: Boolean,
) : @Composable (RowScope) -> Unit {
  @Composable
  public override operator fun invoke(rowScope: RowScope) {
    // A ready preview selects the view-and-save wording, otherwise the view-task-progress wording,
    // both tinted ToneAccent.
    Text(
      text = if (isPreviewReady) "查看并保存" else "查看任务进度",
      color = ToneAccent,
    )
  }
}
