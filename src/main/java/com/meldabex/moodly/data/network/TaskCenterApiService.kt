/*
 * Retrofit endpoints for the task center: loading its home data, reading the rewarded-ad config,
 * opening a rewarded-ad session and submitting a task. Each GET sends a no-cache Cache-Control
 * header and a fresh millisecond timestamp in the _ query parameter. Together these keep a cache
 * from answering the request with a stored copy. Every result comes back wrapped in ApiResponse.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.model.RewardedAdSessionRequest
import com.meldabex.moodly.data.model.RewardedAdSessionResponse
import com.meldabex.moodly.data.model.TaskCenterHomeResponse
import com.meldabex.moodly.data.model.TaskCenterSubmitRequest
import com.meldabex.moodly.data.model.TaskCenterSubmitResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TaskCenterApiService {
    @POST("v1/ads/rewarded/topon/session")
    suspend fun createRewardedAdSession(
        @Body request: RewardedAdSessionRequest
    ): ApiResponse<RewardedAdSessionResponse>

    @GET("v1/task-center")
    suspend fun getHome(
        @Header("x-platform") platformHeader: String = "android",
        @Header("x-app-version") appVersionHeader: String,
        @Header("x-app-channel") appChannelHeader: String? = null,
        @Header("Cache-Control") cacheControl: String = "no-cache",
        @Query("platform") platform: String = "android",
        @Query("app_version") appVersion: String,
        @Query("app_channel") appChannel: String? = null,
        @Query("_") cacheBust: Long = System.currentTimeMillis()
    ): ApiResponse<TaskCenterHomeResponse>

    @GET("v1/ads/rewarded/config")
    suspend fun getRewardedAdConfig(
        @Header("x-platform") platformHeader: String = "android",
        @Header("Cache-Control") cacheControl: String = "no-cache",
        @Query("platform") platform: String = "android",
        @Query("_") cacheBust: Long = System.currentTimeMillis()
    ): ApiResponse<RewardedAdActivity>

    /**
     * Submission sends platform, version and channel only as query parameters, without the x-
     * headers that getHome adds, and names the task in the path.
     */
    @POST("v1/task-center/tasks/{taskId}/submit")
    suspend fun submitTask(
        @Path("taskId") taskId: String,
        @Query("platform") platform: String = "android",
        @Query("app_version") appVersion: String,
        @Query("app_channel") appChannel: String? = null,
        @Body request: TaskCenterSubmitRequest
    ): ApiResponse<TaskCenterSubmitResponse>
}
