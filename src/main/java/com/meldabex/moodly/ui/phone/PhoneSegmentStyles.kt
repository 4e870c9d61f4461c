/*
 * Fixed colors that segment style keys map to when rendering text.
 */
package com.meldabex.moodly.ui.phone

import androidx.compose.ui.graphics.Color

object PhoneSegmentStyles {
    val accent = Color(0xFFFF5354)
    val hlBackground = Color(0xFFFFD0D5)
    val dim = Color(0xFF9B938E)
}
