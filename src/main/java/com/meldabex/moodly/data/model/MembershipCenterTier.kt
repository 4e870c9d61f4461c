/*
 * Gson model for one tier entry: a tier key and tab title plus optional badge, value summary,
 * benefits title and purchase button text.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent optional keys stay null.
 */
data class MembershipCenterTier(
    val tier: String = "",
    @SerializedName("tab_title")
    val tabTitle: String = "",
    val badge: String? = null,
    @SerializedName("value_summary")
    val valueSummary: String? = null,
    @SerializedName("benefits_title")
    val benefitsTitle: String? = null,
    @SerializedName("purchase_button_text")
    val purchaseButtonText: String? = null
)
