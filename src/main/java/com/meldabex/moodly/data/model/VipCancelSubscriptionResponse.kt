package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** Reply to cancelling auto-renew; the membership itself stays valid until vipStillValidUntil. */
data class VipCancelSubscriptionResponse(
    @SerializedName("agreement_status") val agreementStatus: String? = null,
    @SerializedName("vip_still_valid_until") val vipStillValidUntil: String? = null
)
