/*
 * Holds a lock payload read by Gson, where type is compared with the constants below and only the
 * candy type makes purchasable true.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 付费锁 payload。 */
data class PhoneLock(
    val type: String = "",                       // candy | plot | affinity
    val price: PhonePrice? = null,
    val need: Int? = null,                       // 目标值
    val current: Int? = null,                    // 当前值
    @SerializedName("copy_segments") val copySegments: List<PhoneSegment>? = null,
) {
    /**
     * Any type string matching none of these constants leaves purchasable false.
     */
    companion object {
        const val TYPE_CANDY = "candy"
        const val TYPE_PLOT = "plot"
        const val TYPE_AFFINITY = "affinity"
    }

    /** 是否可购买（仅 candy） */
    val purchasable: Boolean get() = type == TYPE_CANDY
}
