/*
 * Pairs an elapsed millisecond count with one echo signature, compared by value.
 */
package com.meldabex.moodly.ui.chat

internal data class VoiceCallAssistantEchoFrame(
    val elapsedMs: Long,
    val signature: VoiceCallEchoSignature
)
