/*
 * Declares the task-center operations: rewarded-ad config, ad session creation, the home payload
 * and task submission, each wrapped in a Resource. platform and proofUrl default to null, so a
 * caller can submit with only a task id.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.model.RewardedAdSessionResponse
import com.meldabex.moodly.data.model.TaskCenterHomeResponse
import com.meldabex.moodly.data.model.TaskCenterSubmitResponse

interface TaskCenterRepository {
    suspend fun getRewardedAdConfig(): Resource<RewardedAdActivity>
    suspend fun createRewardedAdSession(): Resource<RewardedAdSessionResponse>
    suspend fun fetchHome(): Resource<TaskCenterHomeResponse>
    suspend fun submitTask(
        taskId: String,
        platform: String? = null,
        proofUrl: String? = null,
    ): Resource<TaskCenterSubmitResponse>
}
