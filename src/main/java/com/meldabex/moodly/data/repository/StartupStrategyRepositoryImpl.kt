/*
 * Calls StartupStrategyApiService and unwraps its ApiResponse envelope into a Resource. Both
 * methods follow one path: a code of 0 counts as success, and a null data field is replaced by an
 * empty default. Any other code becomes an error carrying the server msg turned into user-facing
 * text. A thrown exception becomes an error carrying both the throwable and its own user-facing
 * message. The class keeps no state between calls.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.StartupStrategyResponse
import com.meldabex.moodly.data.network.StartupStrategyApiService
import com.meldabex.moodly.data.network.toUserFacingErrorMessage
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StartupStrategyRepositoryImpl @Inject constructor(
    private val api: StartupStrategyApiService,
) : StartupStrategyRepository {
    override suspend fun fetchStartupStrategy(
        platform: String,
        appVersion: String,
        appChannel: String?,
    ): Resource<StartupStrategyResponse> = try {
        // The same platform, version and channel values are passed twice, once as query values and
        // once as the headers, so both sets must stay in step.
        val response: ApiResponse<StartupStrategyResponse> = api.getStartupStrategy(
            platform = platform,
            appVersion = appVersion,
            appChannel = appChannel,
            platformHeader = platform,
            appVersionHeader = appVersion,
            appChannelHeader = appChannel,
        )
        if (response.code == 0) {
            // A success with no data yields a default-constructed StartupStrategyResponse, so
            // callers get a non-null payload on success.
            Resource.success(response.data ?: StartupStrategyResponse())
        } else {
            Resource.error(message = response.msg.toUserFacingErrorMessage())
        }
    } catch (throwable: Throwable) {
        // Network and parsing failures reach this branch rather than the code check, so they carry
        // the throwable as well as the text.
        Resource.error(throwable = throwable, message = throwable.toUserFacingMessage())
    }

    override suspend fun fetchActiveActivityConfigs(
        scene: String?,
        platform: String,
        appVersion: String,
        appChannel: String?,
    ): Resource<List<AppActivityConfig>> = try {
        // Sends scene only as a query value, while platform, version and channel go both as query
        // values and as headers, as in fetchStartupStrategy.
        val response = api.getActiveActivityConfigs(
            platform = platform,
            appVersion = appVersion,
            appChannel = appChannel,
            scene = scene,
            platformHeader = platform,
            appVersionHeader = appVersion,
            appChannelHeader = appChannel,
        )
        if (response.code == 0) {
            // Missing data on code 0 becomes an empty list, so a success with no configs and a
            // success with no data look the same to callers.
            Resource.success(response.data ?: emptyList())
        } else {
            Resource.error(message = response.msg.toUserFacingErrorMessage())
        }
    } catch (throwable: Throwable) {
        Resource.error(throwable = throwable, message = throwable.toUserFacingMessage())
    }
}
