package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** The user's membership as the plans page shows it. */
data class VipStatus(
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("start_at") val startAt: String? = null,
    @SerializedName("expire_at") val expireAt: String? = null,
    @SerializedName("auto_renew") val autoRenew: Boolean = false,
    @SerializedName("agreement_status") val agreementStatus: String? = null,
    @SerializedName("next_deduct_at") val nextDeductAt: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    val tier: String? = null
)
