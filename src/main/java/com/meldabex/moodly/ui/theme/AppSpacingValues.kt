/*
 * Immutable holder for the layout spacing tokens that the theme exposes through AppTheme.spacing.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

@Immutable
data class AppSpacingValues(
    val pageHorizontal: Dp,
    val pageTopContent: Dp,
    val componentPadding: Dp,
    val element: Dp,
    val xs: Dp,
    val sm: Dp,
    val md: Dp,
    val lg: Dp,
    val xl: Dp,
    val xxl: Dp,
)
