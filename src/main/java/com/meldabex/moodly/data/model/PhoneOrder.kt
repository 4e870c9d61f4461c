package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 订单项 payload */
data class PhoneOrder(
    val shop: String = "",
    @SerializedName("status_label") val statusLabel: String = "",
    @SerializedName("status_accent") val statusAccent: Boolean = false,
    val highlight: Boolean = false,
    @SerializedName("items_label") val itemsLabel: String = "",
    @SerializedName("remark_segments") val remarkSegments: List<PhoneSegment>? = null,
    @SerializedName("foot_left") val footLeft: String? = null,
    @SerializedName("foot_right_segments") val footRightSegments: List<PhoneSegment>? = null,
)
