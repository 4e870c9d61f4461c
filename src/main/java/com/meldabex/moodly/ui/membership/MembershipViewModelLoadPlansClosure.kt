/*
 * Loads the membership plans into the view model's UI state, running as a suspend block in a
 * coroutine scope. Unless a refresh is forced, cached plans are applied first, and isLoading is
 * set only while no plans are shown. A success applies the plans and then refreshes subscription
 * status; an error is tracked in analytics.
 */
package com.meldabex.moodly.ui.membership

import com.meldabex.moodly.core.Resource
import kotlinx.coroutines.CoroutineScope

internal class MembershipViewModelLoadPlansClosure(
    private val forceRefresh: Boolean,
    private val viewModel: MembershipViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Show cached plans first when nothing is displayed yet.
        if (!forceRefresh && viewModel._uiState.value.plans.isEmpty()) {
            viewModel.vipRepository.getCachedPlans()?.let { viewModel.applyPlans(it, false) }
        }

        viewModel._uiState.value = viewModel._uiState.value.copy(
            isLoading = viewModel._uiState.value.plans.isEmpty(),
            errorMessage = null
        )
        when (val result = viewModel.vipRepository.getPlans(forceRefresh)) {
            is Resource.Success -> {
                viewModel.applyPlans(result.data, false)
                viewModel.refreshSubscriptionStatus()
            }

            is Resource.Error -> {
                viewModel.analyticsTracker.track(
                    "vip_pay_fail",
                    viewModel.vipParams(viewModel.selectedPlan()) + mapOf(
                        "result" to "fail",
                        "fail_reason" to (result.message ?: "创建订单失败")
                    )
                )
                // If plans are already on screen from the cache or an earlier load, a failed
                // request keeps them and clears the error, so the message appears only when the
                // list is empty.
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (viewModel._uiState.value.plans.isEmpty()) result.message ?: "加载失败" else null
                )
            }

            is Resource.Loading -> Unit
        }
    }
}
