/*
 * Body for a VIP plan order, where the pay channel defaults to alipay when omitted.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateVipOrderRequest(
    @SerializedName("plan_id") val planId: String,
    @SerializedName("pay_channel") val payChannel: String = "alipay"
)
