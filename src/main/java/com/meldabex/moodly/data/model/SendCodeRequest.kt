/*
 * Request with a phone number and an optional turnstile_token that defaults to null.
 */
package com.meldabex.moodly.data.model

data class SendCodeRequest(
    val phone: String,
    val turnstile_token: String? = null,
)
