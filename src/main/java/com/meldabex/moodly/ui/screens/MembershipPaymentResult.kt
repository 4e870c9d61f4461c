/*
 * Carries a payment outcome as three values: whether the order should be confirmed, whether it was
 * cancelled, and a memo string.
 */
package com.meldabex.moodly.ui.screens

internal data class MembershipPaymentResult(
    val shouldConfirmOrder: Boolean,
    val isCancelled: Boolean,
    val memo: String,
)
