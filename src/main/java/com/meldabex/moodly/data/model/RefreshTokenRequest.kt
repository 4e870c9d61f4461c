/*
 * Body carrying the refresh token, whose snake_case property name serves as the JSON key.
 */
package com.meldabex.moodly.data.model

data class RefreshTokenRequest(val refresh_token: String)
