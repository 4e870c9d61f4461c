/*
 * Renders a button label as a RowScope composable lambda, choosing the text style from the
 * variant; the scope argument itself goes unused.
 */
package com.meldabex.moodly.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.theme.AppTypography

/** 按钮内文字，并根据 variant 选择字号/字重。 */
internal class AppComponentsAppButtonClosure3(
    private val text: String,
    private val variant: AppButtonVariant,
    private val typography: AppTypography,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val textStyle =
            when (variant) {
                // Primary keeps every other body attribute but overrides size to 17sp, weight to
                // Medium and line height to 24sp.
                AppButtonVariant.Primary ->
                    typography.body.copy(
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 24.sp,
                    )
                // Secondary and Text share the unmodified body style, so changing it here affects
                // both variants.
                AppButtonVariant.Secondary,
                AppButtonVariant.Text,
                -> typography.body
            }
        Text(text = text, style = textStyle)
    }
}
