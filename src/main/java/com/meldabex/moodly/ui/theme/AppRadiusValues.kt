/*
 * Groups five corner radius Dp values, named like the AppRadius steps.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.ui.unit.Dp

data class AppRadiusValues(
    val sm: Dp,
    val md: Dp,
    val lg: Dp,
    val xl: Dp,
    val organic: Dp,
)
