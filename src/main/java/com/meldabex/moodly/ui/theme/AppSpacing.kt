/*
 * Spacing scale from 4 dp to 40 dp, plus fixed page, component and element paddings.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.ui.unit.dp

object AppSpacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 40.dp
    val pageHorizontal = 20.dp
    val pageTopContent = 92.dp
    val componentPadding = 20.dp
    val element = 10.dp
}
