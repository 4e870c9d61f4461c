/*
 * Carries the billing outcome of an ended voice call: remaining balance, duration and charged
 * seconds, candy charged, and a status and payment source that may be null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallEndBillingInfo(
    val status: String? = null,
    @SerializedName("balance_seconds") val balanceSeconds: Int = 0,
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
    @SerializedName("charged_seconds") val chargedSeconds: Int = 0,
    @SerializedName("candy_charged") val candyCharged: Int = 0,
    @SerializedName("payment_source") val paymentSource: String? = null
)
