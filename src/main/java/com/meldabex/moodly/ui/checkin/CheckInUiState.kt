package com.meldabex.moodly.ui.checkin

import com.meldabex.moodly.data.model.CycleDay
import com.meldabex.moodly.data.model.ShareEntry

/**
 * Check-in page state. toast and error are shown once and then cleared; inviteCode is the user's
 * own code, subInviteCode the one the user provider last reported.
 */
data class CheckInUiState(
    val isLoading: Boolean = false,
    val isCheckingIn: Boolean = false,
    val todayCheckedIn: Boolean = false,
    val currentCycleDay: Int = 1,
    val streakDays: Int = 0,
    val todayReward: Int = 0,
    val todayRewardVip: Int = 0,
    val isVip: Boolean = false,
    val moBalance: Int = 0,
    val cycleProgress: List<CycleDay> = emptyList(),
    val shareEntry: ShareEntry = ShareEntry(),
    val inviteCode: String = "",
    val subInviteCode: String = "",
    val isSubmittingInviteCode: Boolean = false,
    val inviteCodeSubmitSuccess: Boolean = false,
    val hasPlayedCycleAnim: Boolean = false,
    val rewardAmount: Int = 0,
    val toast: String? = null,
    val error: String? = null,
)
