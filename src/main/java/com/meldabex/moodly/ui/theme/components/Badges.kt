/*
 * Draws a small pill-shaped badge showing a short text or emoji over a near-opaque white fill,
 * with a soft shadow and a thin subtle border.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.theme.AppTheme

/**
 * 直播状态 Badge 组件
 */

@Composable
fun LiveStatusBadge(
    icon: String,
    modifier: Modifier = Modifier
) {
    // Order matters: the shadow, fill and border all sit on the outer pill edge, and padding comes
    // last so it insets only the text, not the outline.
    Row(
        modifier = modifier
            .shadow(
                elevation = 10.dp,
                shape = CircleShape,
                ambientColor = Color.Black.copy(alpha = 0.04f)
            )
            .background(
                Color.White.copy(alpha = 0.95f),
                CircleShape
            )
            .border(1.dp, AppTheme.colors.borderSubtle, CircleShape)
            .padding(horizontal = 5.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The text stays at 10 sp whatever the theme, which keeps the badge compact.
        Text(text = icon, fontSize = 10.sp)
    }
}
