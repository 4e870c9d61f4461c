/*
 * Gson model for the membership center's display options. It holds three boolean flags, an
 * optional card height, a badge style and background colours, background orbs, and tier styles
 * keyed by string.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so keys missing
 * from the JSON keep these values: showValueSummary stays true while the other two flags stay
 * false.
 */
data class MembershipCenterPresentation(
    val id: String = "",
    @SerializedName("show_value_summary")
    val showValueSummary: Boolean = true,
    @SerializedName("show_single_payment_channel")
    val showSinglePaymentChannel: Boolean = false,
    @SerializedName("show_benefit_descriptions")
    val showBenefitDescriptions: Boolean = false,
    @SerializedName("benefits_card_height")
    val benefitsCardHeight: Float? = null,
    @SerializedName("badge_style")
    val badgeStyle: String? = null,
    @SerializedName("background_color")
    val backgroundColor: String? = null,
    @SerializedName("background_orb_color")
    val backgroundOrbColor: String? = null,
    @SerializedName("background_orbs")
    val backgroundOrbs: List<MembershipCenterBackgroundOrb> = emptyList(),
    @SerializedName("tier_styles")
    val tierStyles: Map<String, MembershipCenterTierStyle> = emptyMap()
)
