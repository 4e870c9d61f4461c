/*
 * A text run plus an optional style, matched against the companion's style constants.
 */
package com.meldabex.moodly.data.model

data class PhoneSegment(
    val text: String = "",
    val style: String? = null,
) {
    companion object {
        const val STYLE_ACCENT = "accent"
        const val STYLE_HL = "hl"
        const val STYLE_DIM = "dim"
    }
}
