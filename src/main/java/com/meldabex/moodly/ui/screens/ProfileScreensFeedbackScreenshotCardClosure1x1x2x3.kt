/*
 * Implements a composable lambda over RowScope, so an instance can fill a Row content slot; its
 * only state is the isSubmitting flag captured at construction.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** 截图卡片上的“移除”按钮文字，提交中时变淡。 */
internal class ProfileScreensFeedbackScreenshotCardClosure1x1x2x3(
  private val isSubmitting: Boolean,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    Text(
        text = "\u79FB\u9664",
        color = FigmaProfileTextPrimary.copy(alpha = if (isSubmitting) 0.35f else 0.62f),
        fontSize = 13.sp,
    )
  }
}
