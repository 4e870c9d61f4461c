/*
 * Parsed result of a task submission: its id, status, candy rewarded and the balance afterwards,
 * with empty or zero defaults.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class TaskCenterSubmitResponse(
    @SerializedName("task_id")
    val taskId: String = "",
    val status: String = "",
    @SerializedName("reward_candy")
    val rewardCandy: Int = 0,
    @SerializedName("new_balance")
    val newBalance: Int = 0
)
