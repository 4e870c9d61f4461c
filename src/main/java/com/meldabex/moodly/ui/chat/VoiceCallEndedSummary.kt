/*
 * Value holding an event id, call durations, balance, candy charge and payment source.
 */
package com.meldabex.moodly.ui.chat

internal data class VoiceCallEndedSummary(
    val eventId: String,
    val durationSeconds: Int,
    val chargedSeconds: Int,
    val balanceSeconds: Int,
    val candyCharged: Int,
    val paymentSource: String
)
