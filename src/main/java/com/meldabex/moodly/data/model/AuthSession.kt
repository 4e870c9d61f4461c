package com.meldabex.moodly.data.model

/** A completed login: the stored token pair and the user the server returned with it. */
data class AuthSession(
    val token: AuthToken,
    val user: User
)
