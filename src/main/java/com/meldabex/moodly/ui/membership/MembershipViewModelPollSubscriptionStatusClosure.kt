/*
 * Polls the subscription status up to ten times, two seconds apart (about 20 seconds at most), and
 * stops once applySubscriptionStatus returns true for the selected plan. Error and loading results
 * simply wait for the next attempt.
 */
package com.meldabex.moodly.ui.membership

import com.meldabex.moodly.core.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MembershipViewModelPollSubscriptionStatusClosure(
    private val showTimeoutError: Boolean,
    private val viewModel: MembershipViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repeat(10) {
            delay(2_000)
            when (val result = viewModel.vipRepository.getSubscriptionStatus()) {
                is Resource.Success -> {
                    // showTimeoutError also decides whether a confirmed status is marked as
                    // success.
                    if (viewModel.applySubscriptionStatus(result.data, viewModel.selectedPlan(), markSuccess = showTimeoutError)) {
                        // This leaves invoke entirely, so the timeout message below is skipped.
                        return
                    }
                }

                is Resource.Error -> Unit
                is Resource.Loading -> Unit
            }
        }
        if (showTimeoutError) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                errorMessage = "签约状态确认超时，请稍后刷新查看"
            )
        }
    }
}
