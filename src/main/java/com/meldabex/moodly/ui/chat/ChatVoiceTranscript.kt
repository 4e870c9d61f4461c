/*
 * One recognized utterance, with its text, optional confidence and provider name.
 */
package com.meldabex.moodly.ui.chat

data class ChatVoiceTranscript(
    val text: String,
    val confidence: Float?,
    val provider: String,
)
