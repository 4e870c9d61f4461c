/*
 * Describes one entry of a moment action sheet, optionally marked destructive.
 */
package com.meldabex.moodly.ui.moments.components

data class MomentSheetAction(
    val label: String,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit,
)
