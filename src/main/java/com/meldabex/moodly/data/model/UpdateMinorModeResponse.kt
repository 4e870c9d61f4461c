/*
 * Holds the reply to a minor-mode update as one success flag, which defaults to false.
 */
package com.meldabex.moodly.data.model

data class UpdateMinorModeResponse(
    val success: Boolean = false
)
