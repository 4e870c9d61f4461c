/*
 * Bundles the whole task-center screen state into one immutable value, covering check-in, the
 * reward cycle, activity items, invite code entry, the task being submitted, toast and error text,
 * and an optional rewarded ad.
 */
package com.meldabex.moodly.ui.taskcenter

import com.meldabex.moodly.data.model.CycleDay
import com.meldabex.moodly.data.model.RewardedAdActivity

/**
 * Defaults set cycle day 1, today's reward 40 and invite reward 100, leave nullable fields null,
 * and fill both lists from their default builders.
 */
data class TaskCenterUiState(
    val isLoading: Boolean = false,
    val isCheckingIn: Boolean = false,
    val todayCheckedIn: Boolean = false,
    val currentCycleDay: Int = 1,
    val todayReward: Int = 40,
    val cycleProgress: List<CycleDay> = defaultTaskCenterCycle(),
    val activityItems: List<TaskCenterActivityItem> = defaultNativeTaskItems(),
    val inviteCode: String = "",
    val inviteRewardCandy: Int = 100,
    val isSubmittingInviteCode: Boolean = false,
    val submittingTaskId: String? = null,
    val toastMessage: String? = null,
    val errorMessage: String? = null,
    val rewardedAd: RewardedAdActivity? = null
)
