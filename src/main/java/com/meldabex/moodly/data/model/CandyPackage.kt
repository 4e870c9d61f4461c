package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** One purchasable candy package. */
data class CandyPackage(
    @SerializedName("package_id") val packageId: String = "",
    @SerializedName("candy_amount") val candyAmount: Int = 0,
    val price: Double = 0.0
)
