/*
 * Draws a text field placeholder as the given string in the theme's body style and secondary text
 * color.
 */
package com.meldabex.moodly.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.meldabex.moodly.ui.theme.AppColors
import com.meldabex.moodly.ui.theme.AppTypography

/**
 * Typography and colors are captured at construction, so theme changes reach the placeholder only
 * through a new instance.
 */
internal class AppComponentsAppTextFieldClosure(
    private val typography: AppTypography,
    private val colors: AppColors,
    private val placeholder: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = placeholder,
            style = typography.body,
            color = colors.textSecondary,
        )
    }
}
