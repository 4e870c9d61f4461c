/*
 * Wraps a single action string that defaults to empty.
 */
package com.meldabex.moodly.data.model

data class SendMessageDecision(
    val action: String = "",
)
