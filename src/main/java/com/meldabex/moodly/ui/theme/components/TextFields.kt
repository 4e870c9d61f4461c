/*
 * Renders a themed text input: a Box fixed at 56dp stacks a background chosen by the focused flag
 * beneath a BasicTextField. The caller owns the text, supplying value and receiving every edit
 * through onValueChange. While value is empty, a faded placeholder is drawn over the text area.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.ui.theme.AppTheme
import com.meldabex.moodly.ui.theme.AppInputFieldBackground

/**
 * focused only selects the background. It is not taken from the field's real focus state, so the
 * caller must keep it in sync.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    focused: Boolean = false
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
    ) {
        // Composed first so that the text field draws on top of it.
        AppInputFieldBackground(focused)
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = AppTheme.typography.body.copy(
                color = AppTheme.colors.textPrimary
            ),
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterStart)
                .padding(horizontal = 20.dp),
            decorationBox = { innerTextField ->
                Box {
                    // Placeholder shown only while the field is empty
                    if (value.isEmpty()) {
                        // Shares the inner Box's origin with innerTextField, so the hint sits
                        // exactly where typed text begins.
                        Text(
                            text = placeholder,
                            style = AppTheme.typography.body,
                            color = AppTheme.colors.textSecondary.copy(alpha = 0.5f)
                        )
                    }
                    // Called on every pass, empty or not; without it the editable text and cursor
                    // would not render.
                    innerTextField()
                }
            },
            cursorBrush = SolidColor(AppTheme.colors.accent)
        )
    }
}
