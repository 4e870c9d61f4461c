/*
 * Holds two shared composable lambdas for top bars: an empty row-scoped block and a back-arrow
 * icon tinted with the theme's primary text color.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.meldabex.moodly.ui.theme.AppTheme

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsTopBars {
    /**
     * Renders nothing, for a row slot left empty.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = { }
    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    internal val lambda2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = AppTheme.colors.textPrimary
        )
    }
}
