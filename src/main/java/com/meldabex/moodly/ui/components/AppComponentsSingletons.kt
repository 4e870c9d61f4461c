/*
 * Holds one shared no-op RowScope composable lambda that draws nothing.
 */
package com.meldabex.moodly.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object AppComponentsSingletons {
    internal val lambda1: @Composable RowScope.() -> Unit = {}
}
