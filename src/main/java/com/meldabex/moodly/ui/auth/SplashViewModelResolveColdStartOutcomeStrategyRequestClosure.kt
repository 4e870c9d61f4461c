/*
 * Adapts SplashViewModel.fetchStartupStrategyAction into a suspending function of a
 * CoroutineScope; each invocation starts a new fetch and ignores the scope.
 */
package com.meldabex.moodly.ui.auth

import com.meldabex.moodly.data.model.StartupStrategyAction
import kotlinx.coroutines.CoroutineScope

internal class SplashViewModelResolveColdStartOutcomeStrategyRequestClosure(
    private val model: SplashViewModel
) : suspend (CoroutineScope) -> StartupStrategyAction {

    override suspend fun invoke(scope: CoroutineScope): StartupStrategyAction = model.fetchStartupStrategyAction()
}
