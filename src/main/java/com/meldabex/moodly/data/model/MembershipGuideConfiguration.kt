/*
 * Carries the texts of a membership guide, such as card, price, action and anchor texts, as parsed
 * by Gson. SerializedName ties each snake_case key to its property, while id, title, subtitle and
 * tier match keys by name.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call, and
 * keys missing from the JSON keep these defaults.
 */
data class MembershipGuideConfiguration(
    val id: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val tier: String? = null,
    @SerializedName("promotion_label") val promotionLabel: String? = null,
    @SerializedName("card_title") val cardTitle: String? = null,
    @SerializedName("card_detail") val cardDetail: String? = null,
    @SerializedName("price_label") val priceLabel: String? = null,
    @SerializedName("price_text") val priceText: String? = null,
    @SerializedName("price_detail_text") val priceDetailText: String? = null,
    @SerializedName("action_text") val actionText: String? = null,
    @SerializedName("cta_text") val ctaText: String? = null,
    @SerializedName("detail_text") val detailText: String? = null,
    @SerializedName("footer_text") val footerText: String? = null,
    @SerializedName("anchor_title") val anchorTitle: String? = null,
    @SerializedName("anchor_detail") val anchorDetail: String? = null,
    @SerializedName("anchor_tier") val anchorTier: String? = null
)
