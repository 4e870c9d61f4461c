/*
 * Request body for creating a candy order; payChannel is "alipay" unless the caller passes another
 * value.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class CreateCandyOrderRequest(
    @SerializedName("package_id") val packageId: String,
    @SerializedName("pay_channel") val payChannel: String = "alipay"
)
