package com.meldabex.moodly.ui.chat

import kotlin.math.max
import kotlin.math.min

object ReplyPresentationWindow {
    const val OBSERVE_MS = 1500L
    const val INPUT_QUIET_MS = 1500L
    const val MAX_WAIT_MS = 5000L

    // Waits at least the observe window, extended while input keeps arriving, but never past the max wait.
    fun deadline(startedAt: Long, lastInputAt: Long?): Long {
        // With start 0, input at 3000 gives 4500; input at 4000 would give 5500 but is capped at
        // 5000; no input gives 1500.
        return min(
            startedAt + MAX_WAIT_MS,
            max(
                startedAt + OBSERVE_MS,
                lastInputAt?.plus(INPUT_QUIET_MS) ?: (startedAt + OBSERVE_MS)
            )
        )
    }
}
