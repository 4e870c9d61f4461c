/*
 * Composables that paint empty decorative backdrops for other content to sit on: a page base with
 * two soft radial glows, a fixed warm vertical gradient, and rounded card and input-field
 * surfaces. Each one draws into a Box that takes the caller's modifier. The card and input field
 * stack their layers in the same order: an unclipped shadow, a clip to the rounded shape, a
 * gradient fill, and a border on top. The input field changes its shadow and border depending on
 * whether it is focused.
 */
package com.meldabex.moodly.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AppPageBackground(modifier: Modifier = Modifier) {
    // The caller's modifier sizes the outer Box, and every inner layer fills it. The layers draw
    // in order, so the glows on the Canvas paint over the solid theme colour.
    Box(modifier = modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background),
        )
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The gradient centre lies above and left of the canvas. On a 400x800 canvas it is at
            // (-120, -40) with a radius of 240, so only its outer fade can reach the visible area.
            // The colour fades from primary-soft at 30% alpha to transparent.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        AppColorPrimarySoft.copy(alpha = 0.3f),
                        Color.Transparent,
                    ),
                    center = Offset(
                        x = -size.width * 0.3f,
                        y = -size.height * 0.05f,
                    ),
                    radius = size.width * 0.6f,
                ),
            )
            // This is the mirror glow beyond the bottom-right corner. On a 400x800 canvas it is
            // centred at (480, 880) with a radius of 200, using coral at only 6% alpha.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        AppColorAccentCoral.copy(alpha = 0.06f),
                        Color.Transparent,
                    ),
                    center = Offset(
                        x = size.width * 1.2f,
                        y = size.height * 1.1f,
                    ),
                    radius = size.width * 0.5f,
                ),
            )
        }
    }
}

@Composable
fun AtmosphericSunsetBackground(
    modifier: Modifier = Modifier
) {
    // The colours are fixed literals rather than AppTheme values, so this background does not
    // follow the theme.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFFEFBF7),
                        Color(0xFFF9F4F0),
                        Color(0xFFF6F2ED),
                    )
                )
            )
    )
}

@Composable
fun AppCardBackground(
    modifier: Modifier = Modifier,
    cornerRadius: Float = 22f,
) {
    // The order matters. The shadow comes before the clip, so the clip does not cut it off. The
    // clip comes before the background, so the gradient fill gets rounded corners.
    Box(
        modifier = modifier
            // 主投影
            .shadow(
                elevation = 12.dp,
                shape = RoundedCornerShape(cornerRadius.dp),
                clip = false,
                ambientColor = AppColorCardShadowPink.copy(alpha = 0.12f),
                spotColor = AppColorCardShadowPink.copy(alpha = 0.12f),
            )
            .clip(RoundedCornerShape(cornerRadius.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.92f),
                        AppColorSurface.copy(alpha = 0.94f),
                        AppColorAccentSoft.copy(alpha = 0.15f),
                    )
                )
            )
            // 描边（奶油感）
            .border(
                width = 0.8.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.8f),
                        AppColorBorderSubtle.copy(alpha = 0.6f),
                    )
                ),
                shape = RoundedCornerShape(cornerRadius.dp),
            )
    )
}

@Composable
fun AppInputFieldBackground(
    focused: Boolean,
    modifier: Modifier = Modifier,
    cornerRadius: Float = 18f,
) {
    // Focus raises the shadow elevation from 16 dp to 22 dp.
    val elevationDp = if (focused) 22f else 16f
    val shape = RoundedCornerShape(cornerRadius.dp)
    // Only the ambient shadow colour changes with focus. When focused it uses the accent at 16%
    // alpha, otherwise the primary text colour at 4%. The spot colour keeps its default.
    val ambientTint = if (focused) AppColorAccent else AppColorTextPrimary
    val ambientAlpha = if (focused) 0.16f else 0.04f

    // The layers follow the card's shadow, clip, fill, border order. When focused, the border
    // grows from 1 dp to 1.2 dp and switches to the accent colour at 56% alpha.
    Box(
        modifier = modifier
            .shadow(
                elevation = elevationDp.dp,
                shape = shape,
                clip = false,
                ambientColor = ambientTint.copy(alpha = ambientAlpha),
            )
            .clip(RoundedCornerShape(cornerRadius.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.96f),
                        AppColorSurface.copy(alpha = 0.92f),
                        AppColorAccentSoft.copy(alpha = 0.22f),
                    )
                )
            )
            .border(
                width = if (focused) 1.2.dp else 1.dp,
                color = if (focused) AppColorAccent.copy(alpha = 0.56f) else AppColorBorderSubtle.copy(alpha = 0.92f),
                shape = RoundedCornerShape(cornerRadius.dp),
            )
    )
}
