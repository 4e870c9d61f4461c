/*
 * Button label for the invite-code submit action, drawn in white, bold, 15sp text.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.meldabex.moodly.ui.taskcenter.TaskCenterUiState

internal class TaskCenterScreenTaskInviteCodeScreenClosure2x1x2x3(
    private val uiState: State<TaskCenterUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading uiState.value during composition makes the label recompose when
        // isSubmittingInviteCode changes, switching between the "filling in" text and the "fill in
        // now" text.
        Text(
            text = if (uiState.value.isSubmittingInviteCode) "填写中..." else "立即填写",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
