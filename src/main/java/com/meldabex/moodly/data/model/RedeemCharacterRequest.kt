/*
 * Request body for redeeming a character by code, tagged with a source and an event id.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RedeemCharacterRequest(
    @SerializedName("redeem_code") val redeemCode: String,
    val source: String,
    @SerializedName("event_id") val eventId: String,
)
