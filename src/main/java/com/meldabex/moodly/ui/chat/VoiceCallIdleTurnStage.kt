/*
 * Lists three idle-turn stages for a voice call, each pairing a string value for the API with a
 * delay in milliseconds.
 */
package com.meldabex.moodly.ui.chat

enum class VoiceCallIdleTurnStage(
    val apiValue: String,
    val delayMillis: Long,
) {
    Followup5s(
        apiValue = "followup_5s",
        delayMillis = 5_000L,
    ),
    Followup30s(
        apiValue = "followup_30s",
        delayMillis = 30_000L,
    ),
    Goodbye60s(
        apiValue = "goodbye_60s",
        delayMillis = 60_000L,
    ),
}
