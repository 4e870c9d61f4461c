/*
 * Describes today's check-in state as returned by the server: whether the user has already checked
 * in, their streak, rewards and balance, plus cycle progress and share data as nested models.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * currentCycleDay defaults to 1 rather than 0, and the list and share entry default to an empty
 * list and a new ShareEntry, so readers need no null checks when those keys are absent.
 */
data class CheckInInfoResponse(
    @SerializedName("today_checked_in") val todayCheckedIn: Boolean = false,
    @SerializedName("current_cycle_day") val currentCycleDay: Int = 1,
    @SerializedName("streak_days") val streakDays: Int = 0,
    @SerializedName("today_reward") val todayReward: Int = 0,
    @SerializedName("today_reward_vip") val todayRewardVip: Int = 0,
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("candy_balance") val candyBalance: Int = 0,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("cycle_progress") val cycleProgress: List<CycleDay> = emptyList(),
    @SerializedName("share_entry") val shareEntry: ShareEntry = ShareEntry()
)
