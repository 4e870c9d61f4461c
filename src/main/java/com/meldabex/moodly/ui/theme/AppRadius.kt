/*
 * Corner radius steps in dp, from 6 up to 36.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.ui.unit.dp

object AppRadius {
    val sm = 6.dp
    val md = 14.dp
    val lg = 22.dp
    val xl = 28.dp
    val organic = 36.dp
}
