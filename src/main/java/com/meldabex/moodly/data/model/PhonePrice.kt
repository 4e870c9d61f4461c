/*
 * Gson-mapped candy price and VIP-free flag; originalCandy stays null when the payload omits it.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhonePrice(
    val candy: Int = 0,
    @SerializedName("vip_free") val vipFree: Boolean = false,
    @SerializedName("original_candy") val originalCandy: Int? = null,
)
