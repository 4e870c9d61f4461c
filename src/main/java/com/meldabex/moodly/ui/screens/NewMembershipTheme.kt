/*
 * Groups the five colors of one membership theme: two gradient ends, accent, value bar and
 * selected-card background.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.ui.graphics.Color

internal data class NewMembershipTheme(
    val gradientStart: Color,
    val gradientEnd: Color,
    val accent: Color,
    val valueBar: Color,
    val selectedCardBackground: Color,
)
