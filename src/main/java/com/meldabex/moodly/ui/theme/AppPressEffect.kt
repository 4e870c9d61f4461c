/*
 * Fixed factors for pressed visuals: scale, alpha and brightness offset.
 */
package com.meldabex.moodly.ui.theme

object AppPressEffect {
    const val scale = 0.965f
    const val alpha = 0.97f
    const val brightness = -0.01f
}
