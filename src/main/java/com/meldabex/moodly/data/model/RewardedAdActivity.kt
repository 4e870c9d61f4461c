/*
 * Holds the state of the rewarded-ad feature, mapping snake_case JSON keys to properties through
 * Gson's SerializedName. Every property has a default, so the class can also be built with no
 * arguments.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class RewardedAdActivity(
    @SerializedName("feature_enabled")
    val featureEnabled: Boolean = false,
    val enabled: Boolean = false,
    val title: String = "看视频领糖果",
    val subtitle: String = "",
    @SerializedName("reward_candy")
    val rewardCandy: Int = 0,
    @SerializedName("daily_limit")
    val dailyLimit: Int = 0,
    @SerializedName("claimed_today")
    val claimedToday: Int = 0,
    @SerializedName("cooldown_seconds")
    val cooldownSeconds: Int = 0,
    @SerializedName("next_available_at")
    val nextAvailableAt: String? = null,
    @SerializedName("placement_id")
    val placementId: String = "",
)
