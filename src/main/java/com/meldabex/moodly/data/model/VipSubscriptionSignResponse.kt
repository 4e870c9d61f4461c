package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** Reply to pay-and-sign: what the client opens in Alipay plus the agreement it starts. */
data class VipSubscriptionSignResponse(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("sign_params") val signParams: String? = null,
    @SerializedName("pay_params") val payParams: String? = null,
    @SerializedName("subscription_id") val subscriptionId: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    @SerializedName("agreement_status") val agreementStatus: String? = null,
    @SerializedName("auto_renew") val autoRenew: Boolean = false,
    @SerializedName("expire_at") val expireAt: String? = null,
    @SerializedName("next_deduct_at") val nextDeductAt: String? = null
)
