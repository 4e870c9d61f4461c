/*
 * Holds two payment flags, shouldConfirmOrder and isCancelled, plus a memo string.
 */
package com.meldabex.moodly.ui.screens

internal data class CandyPaymentResult(
    val shouldConfirmOrder: Boolean,
    val isCancelled: Boolean,
    val memo: String
)
