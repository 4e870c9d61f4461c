/*
 * Token pair returned by a refresh, read by field name as JSON keys.
 */
package com.meldabex.moodly.data.model

data class RefreshTokenResponse(
    val token: String,
    val refresh_token: String,
)
