package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** Plans page payload; currentVip is null for a user who never had a membership. */
data class VipPlansResponse(
    val plans: List<VipPlan> = emptyList(),
    val benefits: List<VipBenefit> = emptyList(),
    @SerializedName("membership_center") val membershipCenter: MembershipCenterConfiguration? = null,
    @SerializedName("current_vip") val currentVip: VipStatus? = null
)
