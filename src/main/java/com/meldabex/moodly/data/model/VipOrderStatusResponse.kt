package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 会员订单状态；payStatus 为 "paid" 时会员已生效。 */
data class VipOrderStatusResponse(
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("pay_status") val payStatus: String = "",
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("expire_at") val expireAt: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    val tier: String? = null
)
