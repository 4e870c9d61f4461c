/*
 * Pairs a candy balance with a CandyInsufficientSource value.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.ui.chat.CandyInsufficientSource

internal data class CandyInsufficientPrompt(
    val balance: Int,
    val source: CandyInsufficientSource
)
