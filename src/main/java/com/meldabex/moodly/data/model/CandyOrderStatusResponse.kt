package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 糖果订单状态；status 为 "paid" 时 newBalance 是到账后的余额。 */
data class CandyOrderStatusResponse(
    @SerializedName("order_id") val orderId: String = "",
    val status: String = "",
    @SerializedName("new_balance") val newBalance: Int = 0
)
