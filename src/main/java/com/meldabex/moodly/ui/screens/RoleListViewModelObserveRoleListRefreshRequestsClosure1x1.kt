/*
 * Reacts to every Unit value collected from a flow by calling the view model's
 * reloadAfterYouthModeChange.
 */
package com.meldabex.moodly.ui.screens

import kotlinx.coroutines.flow.FlowCollector

internal class RoleListViewModelObserveRoleListRefreshRequestsClosure1x1(
    private val viewModel: RoleListViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.reloadAfterYouthModeChange()
    }
}
