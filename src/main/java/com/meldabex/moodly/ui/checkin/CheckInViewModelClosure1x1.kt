/*
 * Collects nullable user emissions and updates the view model's invite code in UI state, copying
 * the rest of the state unchanged.
 */
package com.meldabex.moodly.ui.checkin

import com.meldabex.moodly.data.model.User
import kotlinx.coroutines.flow.FlowCollector

/** 订阅当前用户，拿到非空邀请码后写入 uiState。 */
internal class CheckInViewModelClosure1x1(
    private val viewModel: CheckInViewModel,
) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        val code = value?.inviteCode.orEmpty()
        // Null users and blank or whitespace-only codes are skipped, so any earlier code stays in
        // the state.
        if (code.isNotBlank()) {
            viewModel._uiState.value = viewModel._uiState.value.copy(subInviteCode = code)
        }
    }
}
