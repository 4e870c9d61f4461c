/*
 * Gson model of the task-center home payload, read from snake_case keys. Missing keys give empty
 * or zero defaults, except rewardedAd, which stays null, so callers must handle its absence.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class TaskCenterHomeResponse(
    @SerializedName("server_time")
    val serverTime: String = "",
    @SerializedName("candy_balance")
    val candyBalance: Int = 0,
    @SerializedName("invite_code")
    val inviteCode: String = "",
    @SerializedName("check_in")
    val checkIn: CheckInInfoResponse = CheckInInfoResponse(),
    val tasks: List<TaskCenterTaskResponse> = emptyList(),
    @SerializedName("claimed_task_ids")
    val claimedTaskIds: List<String> = emptyList(),
    @SerializedName("rewarded_ad")
    val rewardedAd: RewardedAdActivity? = null
)
