/*
 * Reply to ending a voice call; billing stays null when the JSON omits it.
 */
package com.meldabex.moodly.data.model

data class VoiceCallEndResponse(
    val billing: VoiceCallEndBillingInfo? = null
)
