/*
 * Loads the user profile as a suspend task taking a coroutine scope, and returns the repository's
 * Resource directly.
 */
package com.meldabex.moodly.ui.taskcenter

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.User
import kotlinx.coroutines.CoroutineScope

/** 强制刷新拉取用户资料 */
internal class TaskCenterViewModelLoadUserTaskClosure1x1(
    private val viewModel: TaskCenterViewModel,
) : suspend (CoroutineScope) -> Resource<User> {
    override suspend fun invoke(scope: CoroutineScope): Resource<User> {
        // forceRefresh is true on every call, and the scope plays no part.
        return viewModel.userRepository.fetchProfile(forceRefresh = true)
    }
}
