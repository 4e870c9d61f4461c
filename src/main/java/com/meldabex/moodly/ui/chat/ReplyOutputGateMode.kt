/*
 * Gate modes, each carrying the lowercase string sent in payloads.
 */
package com.meldabex.moodly.ui.chat

internal enum class ReplyOutputGateMode(val wireValue: String) {
    HOLD("hold"),
    DIRECT("direct")
}
