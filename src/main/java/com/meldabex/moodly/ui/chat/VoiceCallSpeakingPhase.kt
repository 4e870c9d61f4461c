package com.meldabex.moodly.ui.chat

/** Speaking phase of a two-person voice call — at most one side “speaking” at a time. */
enum class VoiceCallSpeakingPhase {
    /**
     * Neither side is speaking.
     */
    Idle,
    Character,
    User,
}
