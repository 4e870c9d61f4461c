/*
 * A request model holding one string field that callers may leave at its default.
 */
package com.meldabex.moodly.data.model

data class CheckInDoRequest(
    val placeholder: String = ""
)
