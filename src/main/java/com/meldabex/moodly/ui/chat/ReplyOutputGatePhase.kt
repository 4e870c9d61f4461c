/*
 * The three phases a reply output gate can be in.
 */
package com.meldabex.moodly.ui.chat

internal enum class ReplyOutputGatePhase {
    DETECTING,
    WAITING,
    READY_TO_SHOW
}
