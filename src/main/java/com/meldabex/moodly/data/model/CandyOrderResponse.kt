package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 糖果下单返回。 */
data class CandyOrderResponse(
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("pay_params") val payParams: String? = null
)
