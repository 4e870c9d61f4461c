/*
 * Declares the startup fetches: one strategy response and a list of active activity configs. Both
 * are keyed by platform and app version with an optional channel, and the configs also take a
 * nullable scene.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.AppActivityConfig
import com.meldabex.moodly.data.model.StartupStrategyResponse

interface StartupStrategyRepository {
    suspend fun fetchStartupStrategy(
        platform: String,
        appVersion: String,
        appChannel: String? = null,
    ): Resource<StartupStrategyResponse>

    suspend fun fetchActiveActivityConfigs(
        scene: String?,
        platform: String,
        appVersion: String,
        appChannel: String? = null,
    ): Resource<List<AppActivityConfig>>
}
