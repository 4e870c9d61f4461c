/*
 * Bundles six Compose colors that style one membership theme, including both gradient endpoints.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.ui.graphics.Color

internal data class FigmaMembershipTheme(
    val header: Color,
    val accent: Color,
    val softAccent: Color,
    val gradientStart: Color,
    val gradientEnd: Color,
    val bottomShadow: Color,
)
