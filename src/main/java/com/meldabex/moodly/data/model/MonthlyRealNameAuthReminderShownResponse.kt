/*
 * Holds success and recorded flags for the monthly reminder, both defaulting false.
 */
package com.meldabex.moodly.data.model

data class MonthlyRealNameAuthReminderShownResponse(
    val success: Boolean = false,
    val recorded: Boolean = false
)
