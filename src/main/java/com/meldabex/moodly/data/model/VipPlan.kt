package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * One purchasable membership plan. tier is "vip" or "svip" (older servers say "pro"); unit is the
 * billing period as shown, e.g. "月".
 */
data class VipPlan(
    @SerializedName("plan_id") val planId: String = "",
    val label: String = "",
    val price: Double = 0.0,
    val unit: String = "",
    val tier: String? = null,
    @SerializedName("is_recommended") val isRecommended: Boolean = false
)
