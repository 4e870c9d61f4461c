/*
 * Request body pairing a redeem code with an event id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RedeemClickRequest(
    @SerializedName("redeem_code") val redeemCode: String,
    @SerializedName("event_id") val eventId: String,
)
