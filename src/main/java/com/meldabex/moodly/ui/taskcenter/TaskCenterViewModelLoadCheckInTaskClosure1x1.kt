/*
 * Wraps the check-in info request as a suspend function of a coroutine scope, so the view model
 * can run it as a task.
 */
package com.meldabex.moodly.ui.taskcenter

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CheckInInfoResponse
import kotlinx.coroutines.CoroutineScope

/** 拉取签到信息 */
internal class TaskCenterViewModelLoadCheckInTaskClosure1x1(
    private val viewModel: TaskCenterViewModel,
) : suspend (CoroutineScope) -> Resource<CheckInInfoResponse> {
    override suspend fun invoke(scope: CoroutineScope): Resource<CheckInInfoResponse> {
        // The scope argument is not used, and the repository's Resource is returned unchanged.
        return viewModel.checkInRepository.getInfo()
    }
}
