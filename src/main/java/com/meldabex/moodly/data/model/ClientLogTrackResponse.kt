/*
 * Carries how many log events were accepted; defaults to 0.
 */
package com.meldabex.moodly.data.model

data class ClientLogTrackResponse(
    val accepted: Int = 0
)
