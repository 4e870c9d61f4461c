/*
 * Collects nullable users and copies a non-blank invite code into the view model's UI state,
 * otherwise leaving the earlier code in place.
 */
package com.meldabex.moodly.ui.taskcenter

import com.meldabex.moodly.data.model.User
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理 inviteCode：非空白时写入 UI 状态
 */
internal class TaskCenterViewModelClosure1x1(private val viewModel: TaskCenterViewModel) :
    FlowCollector<User?> {
    override suspend fun emit(user: User?) {
        val code = user?.inviteCode.orEmpty()
        // A null user or null code becomes empty, so null, empty and whitespace-only codes all
        // skip the update.
        if (code.isNotBlank()) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                inviteCode = code,
            )
        }
    }
}
