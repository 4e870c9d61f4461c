/*
 * Fetches active activity configurations for the profile_activity scene, as a suspend task taking
 * a coroutine scope.
 */
package com.meldabex.moodly.ui.taskcenter

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.AppActivityConfig
import kotlinx.coroutines.CoroutineScope

/**
 * 从 startupStrategyRepository 拉取 profile_activity 业务线的活动配置
 */
internal class TaskCenterViewModelLoadProfileActivityTaskClosure1x1(
    private val viewModel: TaskCenterViewModel,
) : suspend (CoroutineScope) -> Resource<List<AppActivityConfig>> {
    override suspend fun invoke(scope: CoroutineScope): Resource<List<AppActivityConfig>> {
        // Scene, platform, app version and channel are all fixed literals, so every call sends the
        // same query and the repository's Resource comes back unchanged.
        return viewModel.startupStrategyRepository.fetchActiveActivityConfigs(
            scene = "profile_activity",
            platform = "android",
            appVersion = "1.2.5",
            appChannel = "yingyongbao",
        )
    }
}
