/*
 * Rewarded-ad session data whose properties map from snake_case JSON keys. Each field defaults to
 * an empty string or zero, and expiresAt stays an unparsed string.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RewardedAdSessionResponse(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("custom_data")
    val customData: String = "",
    @SerializedName("placement_id")
    val placementId: String = "",
    @SerializedName("reward_candy")
    val rewardCandy: Int = 0,
    @SerializedName("daily_limit")
    val dailyLimit: Int = 0,
    @SerializedName("expires_at")
    val expiresAt: String = "",
)
