/*
 * Wraps a Deferred that has already been started as a suspending function of a CoroutineScope, so
 * each call only awaits that same Deferred's StartupStrategyAction.
 */
package com.meldabex.moodly.ui.auth

import com.meldabex.moodly.data.model.StartupStrategyAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class SplashViewModelResolveColdStartOutcomeStrategyActionClosure(
    private val strategyRequest: Deferred<StartupStrategyAction>
) : suspend (CoroutineScope) -> StartupStrategyAction {

    override suspend fun invoke(scope: CoroutineScope): StartupStrategyAction = strategyRequest.await()
}
