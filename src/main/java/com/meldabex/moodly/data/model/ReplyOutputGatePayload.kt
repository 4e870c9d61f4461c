/*
 * Identifies an output gate with its mode and interrupt count, at payload version 1 by default.
 */
package com.meldabex.moodly.data.model

data class ReplyOutputGatePayload(
    val version: Int = 1,
    val gate_id: String,
    val mode: String,
    val interrupt_count: Int,
)
