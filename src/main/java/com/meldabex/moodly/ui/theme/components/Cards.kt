/*
 * Wraps content in a themed card: the background fills the outer box, and the content sits above
 * it, inset by the theme's component padding.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.meldabex.moodly.ui.theme.AppCardBackground
import com.meldabex.moodly.ui.theme.AppTheme

@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    cornerRadius: Float = 22f,
    content: @Composable () -> Unit
) {
    Box(modifier = modifier) {
        // Drawn before the content so it stays underneath.
        AppCardBackground(cornerRadius = cornerRadius)
        Box(modifier = Modifier.padding(AppTheme.spacing.componentPadding)) {
            content()
        }
    }
}
