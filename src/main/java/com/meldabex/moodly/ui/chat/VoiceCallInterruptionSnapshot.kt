/*
 * Holds an assistant message's played text, character count and optional segment count, with the
 * source defaulting to Regular and the idle stage to null.
 */
package com.meldabex.moodly.ui.chat

internal data class VoiceCallInterruptionSnapshot(
    val assistantMessageId: String,
    val playedText: String,
    val playedCharCount: Int,
    val playedSegmentCount: Int? = null,
    val source: VoiceCallAssistantPlaybackSource = VoiceCallAssistantPlaybackSource.Regular,
    val idleStage: VoiceCallIdleTurnStage? = null,
)
