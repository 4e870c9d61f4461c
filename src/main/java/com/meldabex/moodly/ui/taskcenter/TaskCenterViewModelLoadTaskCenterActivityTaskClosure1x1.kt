/*
 * Fetches active activity configurations for the task_center scene, with the same fixed platform,
 * version and channel as the profile_activity task.
 */
package com.meldabex.moodly.ui.taskcenter

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.AppActivityConfig
import kotlinx.coroutines.CoroutineScope

/** 拉取 task_center 业务线的活动配置 */
internal class TaskCenterViewModelLoadTaskCenterActivityTaskClosure1x1(
    private val viewModel: TaskCenterViewModel,
) : suspend (CoroutineScope) -> Resource<List<AppActivityConfig>> {
    override suspend fun invoke(scope: CoroutineScope): Resource<List<AppActivityConfig>> {
        // The scope is ignored, and the Resource list is passed back unchanged.
        return viewModel.startupStrategyRepository.fetchActiveActivityConfigs(
            scene = "task_center",
            platform = "android",
            appVersion = "1.2.5",
            appChannel = "yingyongbao",
        )
    }
}
