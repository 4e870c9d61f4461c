/*
 * Gson-mapped packet holding an amount label, a pending flag and two optional lists of styled text
 * segments.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhonePacket(
    @SerializedName("amount_label") val amountLabel: String = "",
    val pending: Boolean = false,
    @SerializedName("memo_segments") val memoSegments: List<PhoneSegment>? = null,
    @SerializedName("meta_segments") val metaSegments: List<PhoneSegment>? = null,
)
