package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 门铃对象 */
data class PhoneDoorbell(
    val visible: Boolean = false,
    val id: String = "",
    val icon: String? = null,
    val segments: List<PhoneSegment> = emptyList(),
    val dot: Boolean = false,
    @SerializedName("price_tag") val priceTag: PhonePrice? = null,
    @SerializedName("trigger_types") val triggerTypes: List<String>? = null,
    val target: String? = null,
)
