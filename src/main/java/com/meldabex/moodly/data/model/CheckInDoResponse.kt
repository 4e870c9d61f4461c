/*
 * Holds the outcome of a check-in as sent by the server: the reward split into base and VIP parts,
 * the new balance and the streak position.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys fall back to zero or false.
 */
data class CheckInDoResponse(
    @SerializedName("reward_candy") val rewardCandy: Int = 0,
    @SerializedName("new_balance") val newBalance: Int = 0,
    @SerializedName("streak_days") val streakDays: Int = 0,
    @SerializedName("current_cycle_day") val currentCycleDay: Int = 0,
    @SerializedName("is_vip_bonus") val isVipBonus: Boolean = false,
    @SerializedName("base_reward") val baseReward: Int = 0,
    @SerializedName("vip_bonus") val vipBonus: Int = 0
)
