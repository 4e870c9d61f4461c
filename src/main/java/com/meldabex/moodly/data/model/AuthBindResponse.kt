/*
 * Response model carrying a single success flag for binding.
 */
package com.meldabex.moodly.data.model

data class AuthBindResponse(
    val success: Boolean
)
