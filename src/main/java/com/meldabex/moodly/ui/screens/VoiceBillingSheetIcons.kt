/*
 * Draws simple stroked glyphs inside a round badge: the composable clips a fixed-size box to a
 * circle, fills it with one fixed opaque colour, and centres a smaller Canvas whose draw block
 * picks a private DrawScope drawer from the icon value. The ticket, crown and clock drawers share
 * one scheme: they place points on a 20-unit grid and map it into the largest centred square of
 * the canvas, so shapes keep their proportions on a non-square canvas. The alert drawer instead
 * uses fractions of the canvas size and dp-based stroke widths. No state is shared; each drawer
 * reads only the DrawScope size and the tint.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Renders a badgeSize circle with iconSize glyph space centred in it; with the defaults of 44dp
 * and 20dp, the glyph leaves a 12dp margin on each side. The tint colours only the glyph strokes,
 * never the background.
 */
@Composable
internal fun VoiceBillingSheetIconBadge(
    icon: VoiceBillingSheetIcon,
    tint: Color,
    badgeSize: Dp = 44.dp,
    iconSize: Dp = 20.dp,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(badgeSize)
            .clip(CircleShape)
            .background(Color(0xFFFFECEF)),
        contentAlignment = Alignment.Center
    ) {
        // Inside this block the DrawScope size equals iconSize in pixels, which is the area every
        // drawer scales against.
        Canvas(Modifier.size(iconSize)) {
            // Both ticket values share one drawer, and the flag selects the struck-through form.
            when (icon) {
                VoiceBillingSheetIcon.Ticket -> drawTicketIcon(tint, crossed = false)
                VoiceBillingSheetIcon.TicketOff -> drawTicketIcon(tint, crossed = true)
                VoiceBillingSheetIcon.Crown -> drawCrownIcon(tint)
                VoiceBillingSheetIcon.Clock -> drawClockIcon(tint)
                VoiceBillingSheetIcon.AlertCircle -> drawAlertCircleIcon(tint)
            }
        }
    }
}

/**
 * Strokes a ticket outline with side notches and a dashed perforation, or, when crossed, a broken
 * outline with a diagonal strike.
 */
private fun DrawScope.drawTicketIcon(tint: Color, crossed: Boolean) {
    // Map coordinates of a 20x20 icon grid into the centered square of the canvas
    fun sx(v: Float): Float = v * (size.minDimension / 20f) + (size.width - size.minDimension) / 2f
    // Scale is the shorter side over 20, and the offset centres the square on the longer axis; for
    // a 40x20 px canvas, the scale is 1 and sx(10) = 10 + 10 = 20, the horizontal centre.
    fun sy(v: Float): Float = v * (size.minDimension / 20f) + (size.height - size.minDimension) / 2f
    // The stroke is 1.66667 grid units wide, so it grows with the canvas; on a 20dp canvas it is
    // about 1.67dp.
    val stroke = Stroke(width = 1.66667f * (size.minDimension / 20f), cap = StrokeCap.Round)
    // Uses the same width as the path stroke, so the dashes and the outline look equally heavy.
    val width = 1.66667f * (size.minDimension / 20f)

    // The crossed form keeps only the upper two perforation dashes and draws the outline as two
    // open paths. The first runs along the top and down the right side, and the second runs along
    // the bottom and up the left side. Each stops short of a corner, leaving gaps at the top-left
    // and bottom-right, where the diagonal strike passes.
    if (crossed) {
        drawLine(tint, Offset(sx(12.5f), sy(4.16667f)), Offset(sx(12.5f), sy(5.83333f)), width, StrokeCap.Round)
        drawLine(tint, Offset(sx(12.5f), sy(9.16667f)), Offset(sx(12.5f), sy(10.8333f)), width, StrokeCap.Round)
        val path = Path().apply {
            moveTo(sx(4.16667f), sy(4.16667f))
            lineTo(sx(15.8333f), sy(4.16667f))
            cubicTo(sx(16.2754f), sy(4.16667f), sx(16.6993f), sy(4.34226f), sx(17.0118f), sy(4.65482f))
            cubicTo(sx(17.3244f), sy(4.96738f), sx(17.5f), sy(5.39131f), sx(17.5f), sy(5.83333f))
            lineTo(sx(17.5f), sy(8.33333f))
            cubicTo(sx(17.058f), sy(8.33333f), sx(16.634f), sy(8.50893f), sx(16.3215f), sy(8.82149f))
            cubicTo(sx(16.0089f), sy(9.13405f), sx(15.8333f), sy(9.55797f), sx(15.8333f), sy(10.0f))
            cubicTo(sx(15.8333f), sy(10.442f), sx(16.0089f), sy(10.866f), sx(16.3215f), sy(11.1785f))
            cubicTo(sx(16.634f), sy(11.4911f), sx(17.058f), sy(11.6667f), sx(17.5f), sy(11.6667f))
            lineTo(sx(17.5f), sy(14.1667f))
            cubicTo(sx(17.4994f), sy(14.5718f), sx(17.3513f), sy(14.9628f), sx(17.0833f), sy(15.2667f))
        }
        drawPath(path, tint, style = stroke)
        val path2 = Path().apply {
            moveTo(sx(13.3333f), sy(15.8328f))
            lineTo(sx(4.16667f), sy(15.8328f))
            cubicTo(sx(3.72464f), sy(15.8328f), sx(3.30072f), sy(15.6572f), sx(2.98816f), sy(15.3447f))
            cubicTo(sx(2.6756f), sy(15.0321f), sx(2.5f), sy(14.6082f), sx(2.5f), sy(14.1661f))
            lineTo(sx(2.5f), sy(11.6661f))
            cubicTo(sx(2.94203f), sy(11.6661f), sx(3.36595f), sy(11.4906f), sx(3.67851f), sy(11.178f))
            cubicTo(sx(3.99107f), sy(10.8654f), sx(4.16667f), sy(10.4415f), sx(4.16667f), sy(9.99948f))
            cubicTo(sx(4.16667f), sy(9.55745f), sx(3.99107f), sy(9.13353f), sx(3.67851f), sy(8.82097f))
            cubicTo(sx(3.36595f), sy(8.50841f), sx(2.94203f), sy(8.33281f), sx(2.5f), sy(8.33281f))
            lineTo(sx(2.5f), sy(5.83281f))
            cubicTo(sx(2.49965f), sy(5.48686f), sx(2.60696f), sy(5.14937f), sx(2.80705f), sy(4.86715f))
            cubicTo(sx(3.00714f), sy(4.58494f), sx(3.29009f), sy(4.37198f), sx(3.61667f), sy(4.25781f))
        }
        drawPath(path2, tint, style = stroke)
        drawLine(tint, Offset(sx(2.5f), sy(2.5f)), Offset(sx(17.5f), sy(17.5f)), width, StrokeCap.Round)
        // Returning here stops the plain ticket below from also being drawn over the crossed one.
        return
    }

    // The three dashes at x = 12.5 form the perforation, spaced evenly between y 4.17 and 15.83.
    drawLine(tint, Offset(sx(12.5f), sy(4.16667f)), Offset(sx(12.5f), sy(5.83333f)), width, StrokeCap.Round)
    drawLine(tint, Offset(sx(12.5f), sy(9.16667f)), Offset(sx(12.5f), sy(10.8333f)), width, StrokeCap.Round)
    drawLine(tint, Offset(sx(12.5f), sy(14.1667f)), Offset(sx(12.5f), sy(15.8333f)), width, StrokeCap.Round)

    // A single outline traces a rectangle from x 2.5 to 17.5 and y 4.17 to 15.83 with corners of
    // radius about 1.67. It cuts an inward half-round notch into each short side, centred at y =
    // 10 and spanning y 8.33 to 11.67. The outline ends on its start point rather than calling
    // close().
    val path = Path().apply {
        moveTo(sx(15.8333f), sy(4.16667f))
        lineTo(sx(4.16667f), sy(4.16667f))
        cubicTo(sx(3.72464f), sy(4.16667f), sx(3.30072f), sy(4.34226f), sx(2.98816f), sy(4.65482f))
        cubicTo(sx(2.67559f), sy(4.96738f), sx(2.5f), sy(5.39131f), sx(2.5f), sy(5.83333f))
        lineTo(sx(2.5f), sy(8.33333f))
        cubicTo(sx(2.94203f), sy(8.33333f), sx(3.36595f), sy(8.50893f), sx(3.67851f), sy(8.82149f))
        cubicTo(sx(3.99107f), sy(9.13405f), sx(4.16667f), sy(9.55797f), sx(4.16667f), sy(10.0f))
        cubicTo(sx(4.16667f), sy(10.442f), sx(3.99107f), sy(10.866f), sx(3.67851f), sy(11.1785f))
        cubicTo(sx(3.36595f), sy(11.4911f), sx(2.94203f), sy(11.6667f), sx(2.5f), sy(11.6667f))
        lineTo(sx(2.5f), sy(14.1667f))
        cubicTo(sx(2.5f), sy(14.6087f), sx(2.67559f), sy(15.0326f), sx(2.98816f), sy(15.3452f))
        cubicTo(sx(3.30072f), sy(15.6577f), sx(3.72464f), sy(15.8333f), sx(4.16667f), sy(15.8333f))
        lineTo(sx(15.8333f), sy(15.8333f))
        cubicTo(sx(16.2754f), sy(15.8333f), sx(16.6993f), sy(15.6577f), sx(17.0118f), sy(15.3452f))
        cubicTo(sx(17.3244f), sy(15.0326f), sx(17.5f), sy(14.6087f), sx(17.5f), sy(14.1667f))
        lineTo(sx(17.5f), sy(11.6667f))
        cubicTo(sx(17.058f), sy(11.6667f), sx(16.634f), sy(11.4911f), sx(16.3215f), sy(11.1785f))
        cubicTo(sx(16.0089f), sy(10.866f), sx(15.8333f), sy(10.442f), sx(15.8333f), sy(10.0f))
        cubicTo(sx(15.8333f), sy(9.55797f), sx(16.0089f), sy(9.13405f), sx(16.3215f), sy(8.82149f))
        cubicTo(sx(16.634f), sy(8.50893f), sx(17.058f), sy(8.33333f), sx(17.5f), sy(8.33333f))
        lineTo(sx(17.5f), sy(5.83333f))
        cubicTo(sx(17.5f), sy(5.39131f), sx(17.3244f), sy(4.96738f), sx(17.0118f), sy(4.65482f))
        cubicTo(sx(16.6993f), sy(4.34226f), sx(16.2754f), sy(4.16667f), sx(15.8333f), sy(4.16667f))
    }
    drawPath(path, tint, style = stroke)
}

private fun DrawScope.drawCrownIcon(tint: Color) {
    fun sx(v: Float): Float = v * (size.minDimension / 20f) + (size.width - size.minDimension) / 2f
    fun sy(v: Float): Float = v * (size.minDimension / 20f) + (size.height - size.minDimension) / 2f
    // A seven-point polyline starts and ends at the top peak (10, 5). It passes the inner dip at
    // (13.33, 10), the right tip, the flat base at y = 15, the left tip and the left dip.
    val path = Path().apply {
        moveTo(sx(10f), sy(5f))
        lineTo(sx(13.3333f), sy(10f))
        lineTo(sx(17.5f), sy(6.66667f))
        lineTo(sx(15.8333f), sy(15f))
        lineTo(sx(4.16667f), sy(15f))
        lineTo(sx(2.5f), sy(6.66667f))
        lineTo(sx(6.66667f), sy(10f))
        lineTo(sx(10f), sy(5f))
    }
    drawPath(path, tint, style = Stroke(width = 1.66667f * (size.minDimension / 20f), cap = StrokeCap.Round))
}

private fun DrawScope.drawClockIcon(tint: Color) {
    fun sx(v: Float): Float = v * (size.minDimension / 20f) + (size.width - size.minDimension) / 2f
    fun sy(v: Float): Float = v * (size.minDimension / 20f) + (size.height - size.minDimension) / 2f
    val center = Offset(sx(10f), sy(10f))
    // The circle radius is 7.5 grid units, so with the stroke it spans from about grid 1.67 to
    // 18.33.
    val radius = (size.minDimension / 20f) * 7.5f
    val width = 1.66667f * (size.minDimension / 20f)
    drawCircle(tint, radius, center, style = Stroke(width = width))
    // Both hands start at the centre. One points straight up with a length of about 4.17 units,
    // and the other points down-right to (12.5, 12.5).
    drawLine(tint, center, Offset(sx(10f), sy(5.83333f)), width, StrokeCap.Round)
    drawLine(tint, center, Offset(sx(12.5f), sy(12.5f)), width, StrokeCap.Round)
}

private fun DrawScope.drawAlertCircleIcon(tint: Color) {
    // This stroke is fixed in dp and does not scale with iconSize, unlike the grid-based drawers.
    val strokeWidth = 1.7.dp.toPx()
    val center = Offset(size.width * 0.5f, size.height * 0.5f)
    // The radius is 0.34 of the shorter side, which is 6.8dp on a 20dp canvas.
    val radius = size.minDimension * 0.34f
    drawCircle(tint, radius, center, style = Stroke(width = strokeWidth))
    // The bar runs from 33% to 53% of the height, which is 6.6dp to 10.6dp on a 20dp canvas, so it
    // sits just above the centre.
    drawLine(tint, Offset(center.x, size.height * 0.33f), Offset(center.x, size.height * 0.53f), strokeWidth, StrokeCap.Round)
    // With no style given, this circle is filled and so forms the dot below the bar. On a 20dp
    // canvas it sits at 12.8dp with a radius of 1.2dp.
    drawCircle(tint, radius = 1.2.dp.toPx(), center = Offset(center.x, size.height * 0.64f))
}
