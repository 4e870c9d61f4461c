/*
 * Connects the consent-accept action to the startup sequence. It records consent through the view
 * model, then runs resolveStartupFlow, which writes its results into two MutableState holders that
 * the splash composable observes.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.meldabex.moodly.data.model.StartupStrategyPresentation
import com.meldabex.moodly.ui.auth.SplashViewModel
import kotlinx.coroutines.CoroutineScope

internal class SplashScreenSplashScreenClosure4x1x1(
    private val viewModel: SplashViewModel,
    private val coroutineScope: CoroutineScope,
    private val activity: Activity?,
    private val pendingDestination: MutableState<Boolean?>,
    private val onFinished: (Boolean) -> Unit,
    private val startupPresentation: MutableState<StartupStrategyPresentation?>,
) : suspend (CoroutineScope) -> Unit {
    // Records the privacy consent, then continues with the normal startup flow.
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.acceptPrivacy()
        // The flow runs in the captured coroutineScope, not the scope argument. Its callbacks set
        // pendingDestination and startupPresentation, so composables that read those states
        // recompose.
        resolveStartupFlow(
            scope = coroutineScope,
            model = viewModel,
            activity = activity,
            onFinished = onFinished,
            onPendingIsLoggedIn = { pendingDestination.value = it },
            onPresentationReady = { startupPresentation.value = it },
        )
    }
}
