/*
 * Renders a feedback-type heading, then the given types as selectable chips two per row. Selection
 * lives in the caller's MutableState. Each chip compares its type with that state to show whether
 * it is selected, and writes its type into the state on click, so the caller both supplies and
 * observes the choice.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ReportCenterFeedbackContent(
    private val feedbackTypes: List<String>,
    private val selectedType: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            "反馈类型",
            color = FigmaProfileTextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.SansSerif,
            lineHeight = 21.sp
        )
        // `chunked(2)` splits five types into [a,b], [c,d], [e]. An empty list renders only the
        // heading.
        feedbackTypes.chunked(2).forEach { rowTypes ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each chip's click lambda is remembered per state and type, so it stays the same
                // instance across recompositions.
                rowTypes.forEach { type ->
                    FeedbackTypeChip(
                        text = type,
                        selected = selectedType.value == type,
                        onClick = remember(selectedType, type) { { selectedType.value = type } },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Fill an incomplete last row so the chips keep equal widths
                repeat(2 - rowTypes.size) {
                    // For a one-chip row, repeat runs once, so the chip and the spacer each take
                    // half the width. Full rows add no spacer.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
    }
}
