package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** Auto-renew agreement state; agreementStatus is "active" while the agreement deducts. */
data class VipSubscriptionStatus(
    @SerializedName("subscription_id") val subscriptionId: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    @SerializedName("agreement_status") val agreementStatus: String? = null,
    @SerializedName("auto_renew") val autoRenew: Boolean = false,
    @SerializedName("start_at") val startAt: String? = null,
    @SerializedName("expire_at") val expireAt: String? = null,
    @SerializedName("next_deduct_at") val nextDeductAt: String? = null,
    val tier: String? = null
)
