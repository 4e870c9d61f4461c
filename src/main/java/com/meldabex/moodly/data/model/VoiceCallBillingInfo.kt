/*
 * Says whether voice-call billing is on, defaulting to off with no reason.
 */
package com.meldabex.moodly.data.model

data class VoiceCallBillingInfo(
    val enabled: Boolean = false,
    val reason: String? = null
)
