/*
 * Pairs a found flag with a message that may be null.
 */
package com.meldabex.moodly.data.model

data class MessageConfirmation(
    val found: Boolean,
    val message: Message?
)
