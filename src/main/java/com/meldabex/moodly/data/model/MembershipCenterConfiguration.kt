/*
 * Gson model for the membership center's configuration: a title, optional texts, a presentation
 * block, tier entries and guides, with snake_case JSON keys mapped by @SerializedName.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON keep them, e.g. defaultTier stays
 * "vip".
 */
data class MembershipCenterConfiguration(
    val title: String = "",
    val layout: String? = null,
    @SerializedName("restore_purchase_text")
    val restorePurchaseText: String? = null,
    @SerializedName("default_tier")
    val defaultTier: String = "vip",
    @SerializedName("agreement_text")
    val agreementText: String? = null,
    val presentation: MembershipCenterPresentation? = null,
    val tiers: List<MembershipCenterTier> = emptyList(),
    val guides: List<MembershipGuideConfiguration> = emptyList()
)
