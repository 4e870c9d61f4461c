/*
 * Configures a share option read via Gson; by default it is visible but disabled, with reward 100.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class ShareEntry(
    val visible: Boolean = true,
    val enabled: Boolean = false,
    @SerializedName("reward_amount") val rewardAmount: Int = 100,
    val hint: String = "分享功能即将上线"
)
