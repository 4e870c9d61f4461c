/*
 * Reports whether the click was accepted, and is false when unset.
 */
package com.meldabex.moodly.data.model

data class RedeemClickResponse(
    val accepted: Boolean = false,
)
