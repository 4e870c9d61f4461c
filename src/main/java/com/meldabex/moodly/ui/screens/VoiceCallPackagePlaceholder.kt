/*
 * Holds a package's id, minute count, price and optional tag; private to this file.
 */
package com.meldabex.moodly.ui.screens

private data class VoiceCallPackagePlaceholder(
    val id: String,
    val minutes: Int,
    val price: Double,
    val tag: String? = null,
)
