/*
 * Calls the task-center API and turns its response envelope into a Resource. A call succeeds only
 * when code is 0 and data is non-null; otherwise the server's msg becomes the error message.
 * Thrown exceptions are caught separately, so each method reports server rejections and call
 * failures through the same Resource.error.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.model.RewardedAdSessionRequest
import com.meldabex.moodly.data.model.RewardedAdSessionResponse
import com.meldabex.moodly.data.model.TaskCenterHomeResponse
import com.meldabex.moodly.data.model.TaskCenterSubmitRequest
import com.meldabex.moodly.data.model.TaskCenterSubmitResponse
import com.meldabex.moodly.data.network.TaskCenterApiService
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TaskCenterRepositoryImpl @Inject constructor(
    private val api: TaskCenterApiService,
) : TaskCenterRepository {
    override suspend fun getRewardedAdConfig(): Resource<RewardedAdActivity> {
        return try {
            val response = api.getRewardedAdConfig()
            // Both checks are needed: code 0 with null data still counts as an error, so a success
            // always carries data. This error keeps no throwable, only the converted msg.
            if (response.code == 0 && response.data != null) {
                Resource.success(response.data)
            } else {
                Resource.error(message = response.msg.toUserFacingErrorMessage())
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun createRewardedAdSession(): Resource<RewardedAdSessionResponse> {
        return try {
            // The session request always gives "android" as the platform.
            val response = api.createRewardedAdSession(RewardedAdSessionRequest("android"))
            if (response.code == 0 && response.data != null) {
                Resource.success(response.data)
            } else {
                Resource.error(message = response.msg.toUserFacingErrorMessage())
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun fetchHome(): Resource<TaskCenterHomeResponse> {
        return try {
            // The same fixed version and channel values are passed twice, once as header arguments
            // and once as plain arguments, so a change must update both pairs.
            val response = api.getHome(
                appVersionHeader = "1.2.5",
                appChannelHeader = "yingyongbao",
                appVersion = "1.2.5",
                appChannel = "yingyongbao",
            )
            if (response.code == 0 && response.data != null) {
                Resource.success(response.data)
            } else {
                Resource.error(message = response.msg.toUserFacingErrorMessage())
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun submitTask(
        taskId: String,
        platform: String?,
        proofUrl: String?,
    ): Resource<TaskCenterSubmitResponse> {
        return try {
            // taskId is passed as its own argument, apart from the body. Either body field may be
            // null when the caller leaves it out, and the same fixed version and channel values as
            // fetchHome are sent.
            val response = api.submitTask(
                taskId = taskId,
                appVersion = "1.2.5",
                appChannel = "yingyongbao",
                request = TaskCenterSubmitRequest(platform = platform, proofUrl = proofUrl),
            )
            if (response.code == 0 && response.data != null) {
                Resource.success(response.data)
            } else {
                Resource.error(message = response.msg.toUserFacingErrorMessage())
            }
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }
}
