package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** Candy packages with the user's balance and whether the next purchase is the first recharge. */
data class CandyPackagesResponse(
    val balance: Int = 0,
    @SerializedName("is_first_recharge") val isFirstRecharge: Boolean = false,
    val packages: List<CandyPackage> = emptyList()
)
