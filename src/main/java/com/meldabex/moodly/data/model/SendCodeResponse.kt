/*
 * Pairs a success flag with a message; both are required and have no defaults.
 */
package com.meldabex.moodly.data.model

data class SendCodeResponse(
    val success: Boolean,
    val message: String,
)
