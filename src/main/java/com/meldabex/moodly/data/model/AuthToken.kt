package com.meldabex.moodly.data.model

/** Access and refresh token pair returned by a login. */
data class AuthToken(
    val token: String,
    val refreshToken: String
)
