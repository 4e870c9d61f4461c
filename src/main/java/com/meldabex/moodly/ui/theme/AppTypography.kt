/*
 * Bundles seven named Compose text styles into one value, with data-class equality and copy.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.ui.text.TextStyle

data class AppTypography(
    val display: TextStyle,
    val title: TextStyle,
    val navigationTitle: TextStyle,
    val body: TextStyle,
    val bodyStrong: TextStyle,
    val caption: TextStyle,
    val label: TextStyle,
)
