/*
 * Wallet header with a label, a preformatted amount string and optional sub-segments that default
 * to null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneWalletHero(
    val label: String = "",
    @SerializedName("amount_label") val amountLabel: String = "",
    @SerializedName("sub_segments") val subSegments: List<PhoneSegment>? = null,
)
