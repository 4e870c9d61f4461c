/*
 * Tracks one gate over a sent message's reply: mode, phase, whether input was seen and timestamps
 * from the elapsed-realtime clock.
 */
package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import com.meldabex.moodly.data.model.ReplyOutputGatePayload
import com.meldabex.moodly.data.model.SendMessageResult

internal data class ReplyOutputGateContext(
    val gateId: String,
    val mode: ReplyOutputGateMode,
    val interruptCount: Int,
    val localMessageId: String,
    val baselineCharacterMessageId: String?,
    val content: String,
    var phase: ReplyOutputGatePhase,
    var inputDetected: Boolean = false,
    val startedAtMs: Long = SystemClock.elapsedRealtime(),
    var lastInputAtMs: Long? = null,
    var result: SendMessageResult? = null
) {
    /**
     * Sends only the gate id, the mode's wire string and the interrupt count, while phase, timing,
     * content and result stay local.
     */
    fun toPayload(): ReplyOutputGatePayload {
        return ReplyOutputGatePayload(
            gate_id = gateId,
            mode = mode.wireValue,
            interrupt_count = interruptCount
        )
    }
}
