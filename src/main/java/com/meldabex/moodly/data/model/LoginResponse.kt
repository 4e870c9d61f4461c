/*
 * Login result whose property names match the JSON keys directly, including refresh_token.
 */
package com.meldabex.moodly.data.model

data class LoginResponse(
    val token: String,
    val refresh_token: String,
    val user: User
)
