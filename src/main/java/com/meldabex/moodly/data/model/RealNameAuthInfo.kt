/*
 * Holds masked real-name verification details read by Gson; each field accepts several JSON key
 * spellings and is null when none of them is present.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RealNameAuthInfo(
    @SerializedName("masked_name", alternate = ["masked_real_name", "real_name_masked", "maskedName"])
    val maskedName: String? = null,
    @SerializedName("masked_id_card", alternate = ["id_card_masked", "maskedIdCard"])
    val maskedIdCard: String? = null,
    @SerializedName("reject_reason", alternate = ["real_name_auth_reject_reason", "rejectReason"])
    val rejectReason: String? = null
)
