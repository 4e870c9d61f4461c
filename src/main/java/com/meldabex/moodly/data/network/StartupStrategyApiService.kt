/*
 * Declares the two Retrofit GET endpoints read at startup: the active activity configs and the
 * startup strategy. Both send platform, app version and channel twice, once as x- headers and once
 * as query parameters. Platform defaults to android, and Retrofit leaves out a null channel header
 * and a null channel query parameter.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.StartupStrategyResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface StartupStrategyApiService {
    @GET("v1/app/activity-configs/active")
    suspend fun getActiveActivityConfigs(
        @Header("x-platform") platformHeader: String = "android",
        @Header("x-app-version") appVersionHeader: String,
        @Header("x-app-channel") appChannelHeader: String? = null,
        @Query("scene") scene: String?,
        @Query("platform") platform: String = "android",
        @Query("app_version") appVersion: String,
        @Query("app_channel") appChannel: String? = null
    ): ApiResponse<List<AppActivityConfig>>

    @GET("v1/app/startup-strategy")
    suspend fun getStartupStrategy(
        @Header("x-platform") platformHeader: String = "android",
        @Header("x-app-version") appVersionHeader: String,
        @Header("x-app-channel") appChannelHeader: String? = null,
        @Query("platform") platform: String = "android",
        @Query("app_version") appVersion: String,
        @Query("app_channel") appChannel: String? = null
    ): ApiResponse<StartupStrategyResponse>
}
