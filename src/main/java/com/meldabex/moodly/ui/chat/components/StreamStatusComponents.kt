/*
 * Draws a pulsing three-dot typing bubble. One infinite transition drives three opacity animations
 * that differ only in start delay, and each value feeds one Dot. The row's background and border
 * share one custom path shape, so the fill and the outline line up.
 */
package com.meldabex.moodly.ui.chat.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.ui.theme.AppTheme

@Composable
fun TypingIndicator(modifier: Modifier = Modifier) {
    // Each dot pulses between 0.28 and full opacity over 900 ms, reversing, so it never vanishes
    // completely.
    val transition = rememberInfiniteTransition(label = "typing_dots")
    val dot1 by transition.animateFloat(
        initialValue = 0.28f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, delayMillis = 0),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot1",
    )
    // The delays step by 180 ms (0, 180, 360), so the dots brighten one after another.
    val dot2 by transition.animateFloat(
        initialValue = 0.28f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, delayMillis = 180),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot2",
    )
    val dot3 by transition.animateFloat(
        initialValue = 0.28f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, delayMillis = 360),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot3",
    )

    // The background is applied before the border, so the 0.5 dp outline draws over the fill.
    Row(
        modifier = modifier
            .testTag("chat_typing_indicator")
            .background(AppTheme.colors.bubbleOther, TypingBubbleShape)
            .border(0.5.dp, AppTheme.colors.bubbleOtherBorder, TypingBubbleShape)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Dot(alpha = dot1)
        Dot(alpha = dot2)
        Dot(alpha = dot3)
    }
}

/**
 * Draws a 4 dp circle in the secondary text color; only its alpha varies between the three dots.
 */
@Composable
private fun Dot(alpha: Float) {
    Box(
        modifier = Modifier
            .size(4.dp)
            .background(AppTheme.colors.textSecondary.copy(alpha = alpha), CircleShape),
    )
}

// Rounded bubble whose bottom-left corner is tighter, hinting at a tail.
private val TypingBubbleShape = GenericShape { size, _ ->
    val radius = 16f
    // GenericShape gets the size in pixels, so radius and tail are pixel values, not dp.
    val tail = 6f

    // The path runs clockwise. In a 100 by 40 bubble, the top edge spans x 16 to 84 and the right
    // edge spans y 16 to 24.
    moveTo(radius, 0f)
    lineTo(size.width - radius, 0f)
    quadraticTo(size.width, 0f, size.width, radius)
    lineTo(size.width, size.height - radius)
    quadraticTo(size.width, size.height, size.width - radius, size.height)
    lineTo(tail, size.height)
    // Here tail replaces radius, so in the 100 by 40 example the curve goes from (6, 40) to (0,
    // 34).
    quadraticTo(0f, size.height, 0f, size.height - tail)
    lineTo(0f, radius)
    quadraticTo(0f, 0f, radius, 0f)
    close()
}
