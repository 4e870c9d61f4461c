/*
 * Immutable value holding a message id, an integer cost and a presentation id.
 */
package com.meldabex.moodly.ui.screens

internal data class InnerOSUnlockChoice(
    val messageId: String,
    val cost: Int,
    val presentationId: Long,
)
