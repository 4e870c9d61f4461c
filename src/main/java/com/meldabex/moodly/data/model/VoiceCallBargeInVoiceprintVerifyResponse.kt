/*
 * Holds the verification result; allowed stays false and other fields null when the JSON omits
 * them.
 */
package com.meldabex.moodly.data.model

data class VoiceCallBargeInVoiceprintVerifyResponse(
    val allowed: Boolean = false,
    val matched: Boolean? = null,
    val confidence: Double? = null,
    val threshold: Double? = null,
    val mode: String? = null,
    val reason: String? = null
)
